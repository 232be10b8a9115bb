// Stand-in for the host framework: the base of the graphical (Px) views.
package javax.baja.agent;

import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractPxView extends BSingleton implements BIAgent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractPxView.class);
}
