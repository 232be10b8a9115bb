// Stand-in for the host framework: a value made of properties, found by reflection on the
// static Property fields of its class.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BComplex extends BValue
{
  /**
   * Flags and facets are ignored in this stub, unlike the framework, where the property keeps them
   * for its getFlags and getFacets.
   */
  public static Property newProperty(int flags, Object def, BFacets facets)
  {
    return new Property(toValue(def));
  }

  static BValue toValue(Object v)
  {
    if (v instanceof Boolean) return BBoolean.make((Boolean)v);
    if (v instanceof String) return BString.make((String)v);
    return (BValue)v;
  }

  public Property getProperty(String name)
  {
    for (Property p : slots().keySet())
      if (p.getName().equals(name)) return p;
    return null;
  }

  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public BValue get(Property p)
  {
    return slots().get(p);
  }

  public void set(Property p, BValue v)
  {
    set(p, v, null);
  }

  public void set(Property p, BValue v, Context cx)
  {
    slots().put(p, v);
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public String getString(Property p) { return get(p).toString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  private synchronized Map<Property, BValue> slots()
  {
    if (values == null)
    {
      values = new LinkedHashMap<>();
      for (Class<?> c = getClass(); c != BComplex.class; c = c.getSuperclass())
      {
        for (Field f : c.getDeclaredFields())
        {
          if (f.getType() != Property.class || !Modifier.isStatic(f.getModifiers())) continue;
          try
          {
            f.setAccessible(true);
            Property p = (Property)f.get(null);
            p.name = f.getName();
            BValue def = p.defaultValue;
            // each instance gets its own copy of a complex default
            if (def instanceof BComplex) def = (BValue)def.getType().getInstance();
            values.put(p, def);
          }
          catch (IllegalAccessException e)
          {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    return values;
  }

  private Map<Property, BValue> values;
}
