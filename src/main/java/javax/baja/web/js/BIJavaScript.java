package javax.baja.web.js;

import javax.baja.agent.BIAgent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIJavaScript is a well known agent interface used to
 * advertise a module's built in JavaScript resources.  
 *
 */
public interface BIJavaScript
  extends BIAgent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  /**
   * The type for this interface.
   */
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIJavaScript.class);
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////
  
  /**
   * Return a JsInfo instance describing this agent's
   * JavaScript resources for the given context.
   */
  public JsInfo getJsInfo(Context cx);

}
