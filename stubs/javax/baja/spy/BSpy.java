// Stand-in for the host framework: the object a "spy:" ord resolves to; it holds the spy page.
package javax.baja.spy;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSpy extends BObject
{
  public BSpy(Spy spy) { this.spy = spy; }

  public Spy get() { return spy; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpy.class);

  private final Spy spy;
}
