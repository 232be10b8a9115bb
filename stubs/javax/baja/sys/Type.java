// Stand-in for the host framework: a loaded type; here a type is its own TypeInfo.
package javax.baja.sys;

import javax.baja.registry.TypeInfo;

public final class Type extends TypeInfo
{
  Type(Class<?> cls)
  {
    super(cls);
  }

  public Type getType() { return this; }
  public TypeInfo getTypeInfo() { return this; }
}
