// Stand-in for the host framework: permissions as letters of "rwiRWI" (operator read, write,
// invoke, then admin read, write, invoke).
package javax.baja.security;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissions extends BValue
{
  private BPermissions(int bits) { this.bits = bits; }

  public static BPermissions make(String letters)
  {
    int b = 0;
    for (char c : letters.toCharArray())
    {
      int i = LETTERS.indexOf(c);
      if (i < 0) throw new IllegalArgumentException("Invalid permissions: " + letters);
      b |= 1 << i;
    }
    return new BPermissions(b);
  }

  /** True when every permission of the other is held here too. */
  public boolean has(BPermissions other) { return (bits & other.bits) == other.bits; }
  public boolean hasOperatorRead() { return (bits & 1) != 0; }
  public boolean hasOperatorWrite() { return (bits & 2) != 0; }
  public boolean isNone() { return bits == 0; }

  public BValue decodeFromString(String text) { return make(text.trim()); }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < LETTERS.length(); i++)
      if ((bits & (1 << i)) != 0) sb.append(LETTERS.charAt(i));
    return sb.toString();
  }

  public boolean equals(Object o) { return o instanceof BPermissions && ((BPermissions)o).bits == bits; }
  public int hashCode() { return bits; }

  public Type getType() { return TYPE; }

  private static final String LETTERS = "rwiRWI";
  public static final BPermissions none = new BPermissions(0);
  public static final BPermissions all = make(LETTERS);
  public static final Type TYPE = Sys.loadType(BPermissions.class);

  private final int bits;
}
