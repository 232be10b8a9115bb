// Stand-in for the host framework: an immutable map of named values.
package javax.baja.sys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets extends BValue
{
  private BFacets(Map<String, BValue> map)
  {
    this.map = Collections.unmodifiableMap(map);
  }

  public static BFacets make(String name, boolean value)
  {
    return make(name, BBoolean.make(value));
  }

  public static BFacets make(String name, BValue value)
  {
    Map<String, BValue> m = new LinkedHashMap<>();
    m.put(name, value);
    return new BFacets(m);
  }

  public static BFacets make(String n1, BValue v1, String n2, BValue v2)
  {
    return make(make(n1, v1), make(n2, v2));
  }

  public static BFacets make(BFacets a, BFacets b)
  {
    Map<String, BValue> m = new LinkedHashMap<>();
    if (a != null) m.putAll(a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public BValue get(String name) { return map.get(name); }

  public boolean getb(String name, boolean def)
  {
    BValue v = map.get(name);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  public String toString() { return map.toString(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);
  public static final BFacets NULL = new BFacets(Collections.emptyMap());

  private final Map<String, BValue> map;
}
