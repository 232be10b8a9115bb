package javax.baja.web.mobile;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebProfileConfig;

/**
 * BIMobileTheme is implemented by agents who want to
 * define the look and feel of a mobile HTML5 application.
 *
 */
public interface BIMobileTheme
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
  public static final Type TYPE = Sys.loadType(BIMobileTheme.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Get the bajaux theme name; "Zebra" by default.
   */
  default String getBajauxThemeName( BWebProfileConfig mobileConfig )
  {
    // This default ignores mobileConfig. Implementers override it to choose a theme from the
    // profile configuration.
    return "Zebra";
  }
}
