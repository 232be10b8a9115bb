// Stand-in for the host framework: this host, the base every ord resolves from.
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BLocalHost extends BObject
{
  private BLocalHost() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalHost.class);
  public static final BLocalHost INSTANCE = new BLocalHost();
}
