// Stand-in for the host framework: the values of a frozen enum.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class BEnumRange
{
  BEnumRange(BFrozenEnum sample)
  {
    for (Field f : sample.getClass().getFields())
    {
      try
      {
        Object v = Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
        if (v instanceof BFrozenEnum && !values.contains(v)) values.add((BFrozenEnum)v);
      }
      catch (IllegalAccessException ignore) {}
    }
  }

  /** The value of the ordinal; an unknown ordinal throws. */
  public BFrozenEnum get(int ordinal, boolean ignored)
  {
    for (BFrozenEnum e : values)
      if (e.getOrdinal() == ordinal) return e;
    throw new InvalidEnumException(String.valueOf(ordinal));
  }

  /** The value of a tag, or of an ordinal given as text. */
  public BFrozenEnum get(String tag)
  {
    for (BFrozenEnum e : values)
      if (e.getTag().equals(tag)) return e;
    try
    {
      return get(Integer.parseInt(tag), false);
    }
    catch (NumberFormatException e)
    {
      throw new InvalidEnumException(tag);
    }
  }

  public static final class InvalidEnumException extends IllegalArgumentException
  {
    InvalidEnumException(String s) { super("Invalid enum: " + s); }
  }

  private final List<BFrozenEnum> values = new ArrayList<>();
}
