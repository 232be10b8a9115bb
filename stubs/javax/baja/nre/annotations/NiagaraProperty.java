// Stand-in for the host framework: declares one property slot (read by its slot generator).
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NiagaraProperty
{
  String name();
  String type();
  String defaultValue() default "";
}
