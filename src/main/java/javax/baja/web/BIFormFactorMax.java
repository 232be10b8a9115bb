package javax.baja.web;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Marks an agent as implementing the "max" form factor.
 *
 * @see BFormFactorEnum#max
 */
public interface BIFormFactorMax
  extends BIFormFactor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BIFormFactorMax.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
