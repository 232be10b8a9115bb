package javax.baja.web.mobile;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Tag interface which identifies a view for mobile devices.
 *
 */
 public interface BIMobileWebView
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
  public static final Type TYPE = Sys.loadType(BIMobileWebView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
