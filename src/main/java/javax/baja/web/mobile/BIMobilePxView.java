package javax.baja.web.mobile;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Tag interface which identifies a Px view for mobile devices.
 *
 */
 public interface BIMobilePxView
   extends BInterface
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  /**
   * The type for this richly defined interface.
   */
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIMobilePxView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
