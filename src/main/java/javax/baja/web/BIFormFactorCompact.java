package javax.baja.web;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Marks an agent as implementing the "compact" form factor.
 *
 * @see BFormFactorEnum#compact
 */
public interface BIFormFactorCompact
  extends BIFormFactor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BIFormFactorCompact.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
