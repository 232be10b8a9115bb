package javax.baja.web.hx;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIWebProfile;

/**
 * BIHxProfile is implemented by web profiles that render using Hx.
 */
@NiagaraType
public interface BIHxProfile extends BIWebProfile
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  /**
   * The type for this class.
   */
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIHxProfile.class);

//-------------------------------------------------------------------------
// Facet "preferHx"
//-------------------------------------------------------------------------
  
  /**
   * Facet key marking a preference for the Hx profile, and facets
   * with that key set to true.
   */
  public static final String PREFER_HX = "preferHx";
  /**
   * Built from the literal "preferHx" rather than PREFER_HX, so the two must be changed together.
   * These facets hold that single key set to true, marking a preference for the Hx profile.
   */
  public static final BFacets PREFER_HX_FACETS = BFacets.make("preferHx", true);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
