package javax.baja.web;

import javax.baja.agent.BIAgent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Base interface for markers that identify an agent as supporting a particular form
 * factor.
 */
public interface BIFormFactor
  extends BIAgent
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BIFormFactor.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
