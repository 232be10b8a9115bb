package javax.baja.web;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIOffline is used to mark agents that are still available to be used
 * on a device that is offline.
 *
 */
public interface BIOffline
  extends BInterface
{  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  Type TYPE = Sys.loadType(BIOffline.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
