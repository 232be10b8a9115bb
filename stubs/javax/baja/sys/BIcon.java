// Stand-in for the host framework: an icon, a list of image ords.
package javax.baja.sys;

import java.util.Collections;
import java.util.List;
import javax.baja.naming.BOrd;

public final class BIcon extends BValue
{
  private BIcon(List<BOrd> ords) { this.ords = ords; }

  /** One of the standard icons, kept in the baja module. */
  public static BIcon std(String name)
  {
    return new BIcon(Collections.singletonList(BOrd.make("module://baja/icons/" + name)));
  }

  public List<BOrd> getOrdList() { return ords; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private final List<BOrd> ords;
}
