// Stand-in for the host framework: what the registry knows of a type.
package javax.baja.registry;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public abstract class TypeInfo
{
  protected TypeInfo(Class<?> cls)
  {
    this.cls = cls;
    String name = cls.getSimpleName();
    typeName = name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1)) ? name.substring(1) : name;
    String pkg = cls.getPackage().getName();
    // The module name is guessed from the package in this stub, giving only web or baja, unlike
    // the framework, which takes it from the module that declares the type.
    moduleName = pkg.startsWith("javax.baja.web") || pkg.startsWith("com.tridium.web") ? "web" : "baja";
  }

  public abstract Type getType();

  public String getModuleName() { return moduleName; }
  public String getTypeName() { return typeName; }
  public String getTypeSpec() { return moduleName + ":" + typeName; }
  public String toString() { return getTypeSpec(); }

  public boolean is(TypeInfo t) { return t != null && t.cls.isAssignableFrom(cls); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  /** Types have no icons of their own here. */
  public BIcon getIcon(Context cx) { return null; }

  /** The singleton's INSTANCE field, else a new instance. */
  public BObject getInstance()
  {
    try
    {
      try
      {
        Field f = cls.getDeclaredField("INSTANCE");
        if (Modifier.isStatic(f.getModifiers()))
        {
          f.setAccessible(true);
          return (BObject)f.get(null);
        }
      }
      catch (NoSuchFieldException ignore) {}
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot instantiate " + this, e);
    }
  }

  private final Class<?> cls;
  private final String moduleName;
  private final String typeName;
}
