// Stand-in for the host framework: a string value.
package javax.baja.sys;

public final class BString extends BValue
{
  private BString(String s) { this.s = s; }

  public static BString make(String s) { return new BString(s); }

  public BValue decodeFromString(String text) { return make(text); }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BString && ((BString)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);

  private final String s;
}
