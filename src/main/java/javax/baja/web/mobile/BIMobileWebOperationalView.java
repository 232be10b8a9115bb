package javax.baja.web.mobile;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIMobileWebOperationalView is implemented by views that are one or more of the
 * operator views on the mobile devices.
 *
 */
public interface BIMobileWebOperationalView
  extends BIMobileWebView
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  /**
   * The type for this richly defined interface.
   */
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIMobileWebOperationalView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  boolean isOperational( Context cx );
}
