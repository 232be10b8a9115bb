// Stand-in for the host framework: a property slot; its name is the name of its static field.
package javax.baja.sys;

public final class Property
{
  Property(int flags, BValue defaultValue, BFacets facets)
  {
    this.flags = flags;
    this.defaultValue = defaultValue;
    this.facets = facets;
  }

  public String getName() { return name; }
  public int getFlags() { return flags; }
  public BValue getDefaultValue() { return defaultValue; }
  public BFacets getFacets() { return facets; }
  public String toString() { return name; }

  String name;
  private final int flags;
  final BValue defaultValue;
  private final BFacets facets;
}
