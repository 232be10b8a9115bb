// Stand-in for the host framework: a property slot; its name is the name of its static field.
package javax.baja.sys;

public final class Property
{
  Property(BValue defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  public String getName() { return name; }
  public String toString() { return name; }

  String name;
  final BValue defaultValue;
}
