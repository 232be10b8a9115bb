package javax.baja.web.mobile;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIWebProfile;

/**
 * BIMobileWebProfile is implemented by web profiles
 * for mobile HTML5 applications.
 *
 */
public interface BIMobileWebProfile
  extends BIWebProfile
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  /**
   * The type for this richly defined interface.
   */
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIMobileWebProfile.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
