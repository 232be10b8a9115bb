package javax.baja.web;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Marks an agent as implementing the "mini" form factor.
 *
 * @see BFormFactorEnum#mini
 */
public interface BIFormFactorMini
  extends BIFormFactor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BIFormFactorMini.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
