// Stand-in for the host framework: an enum whose values are the static instances of its class.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class BFrozenEnum extends BValue
{
  protected BFrozenEnum(int ordinal)
  {
    this.ordinal = ordinal;
  }

  public int getOrdinal() { return ordinal; }

  /** The name of the static field that holds this instance. */
  public String getTag()
  {
    for (Field f : getClass().getFields())
    {
      try
      {
        if (Modifier.isStatic(f.getModifiers()) && f.get(null) == this && !f.getName().equals("DEFAULT")) return f.getName();
      }
      catch (IllegalAccessException ignore) {}
    }
    return String.valueOf(ordinal);
  }

  public BEnumRange getRange()
  {
    return new BEnumRange(this);
  }

  public BValue decodeFromString(String text) { return getRange().get(text.trim()); }
  public String toString() { return getTag(); }

  private final int ordinal;
}
