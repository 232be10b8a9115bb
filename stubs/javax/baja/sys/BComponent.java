// Stand-in for the host framework: a node of the station's component tree.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public class BComponent extends BComplex
{
  /**
   * A duplicate name silently replaces the child in this stub, whereas the framework throws a
   * duplicate slot exception.
   */
  public void add(String name, BValue child)
  {
    children.put(name, child);
    if (child instanceof BComponent)
    {
      ((BComponent)child).name = name;
    }
  }

  @Override
  public BValue get(String name)
  {
    BValue v = super.get(name);
    return v != null ? v : children.get(name);
  }

  public BComponent[] getChildComponents()
  {
    return children.values().stream().filter(v -> v instanceof BComponent).toArray(BComponent[]::new);
  }

  public String getName() { return name; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

  private final Map<String, BValue> children = new LinkedHashMap<>();
  private String name;
}
