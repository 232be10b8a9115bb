// Stand-in for the host framework: the "module:Name" text of a type, as a value.
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec extends BValue
{
  private BTypeSpec(String spec) { this.spec = spec; }

  public static BTypeSpec make(String spec) { return spec == null || spec.trim().isEmpty() ? NULL : new BTypeSpec(spec.trim()); }

  public boolean isNull() { return spec.isEmpty(); }
  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(spec); }
  public BObject getInstance() { return getTypeInfo().getInstance(); }

  public BValue decodeFromString(String text) { return make(text); }
  public String toString() { return spec; }

  public Type getType() { return TYPE; }
  public static final BTypeSpec NULL = new BTypeSpec("");
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);

  private final String spec;
}
