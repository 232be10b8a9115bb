// Stand-in for the host framework: a boolean value.
package javax.baja.sys;

public final class BBoolean extends BValue
{
  private BBoolean(boolean b) { this.b = b; }

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public boolean getBoolean() { return b; }
  public BValue decodeFromString(String text) { return make(Boolean.parseBoolean(text.trim())); }
  public String toString() { return String.valueOf(b); }

  public Type getType() { return TYPE; }
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean b;
}
