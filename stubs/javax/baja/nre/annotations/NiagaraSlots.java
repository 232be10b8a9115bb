// Stand-in for the host framework: declares the slots of a type (read by its slot generator).
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraSlots
{
  NiagaraProperty[] properties() default {};
}
