package javax.baja.web.mobile;

import javax.baja.agent.BIAgent;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Agent that provides the JavaScript and CSS resources
 * for a mobile web view.
 *
 */
public abstract class BMobileWebViewExt
  extends BSingleton
  implements BIAgent
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  @Override
  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public abstract BOrd[] getJavaScriptResources( BIMobileWebProfile mp, BIMobileWebView view, Context cx );
  
  /**
   * Both resource methods take the profile, view and context, so one agent can return different
   * files for each. TYPE is declared below getType, which is fine because getType reads it only
   * after class initialization.
   */
  public abstract BOrd[] getCssResources( BIMobileWebProfile mp, BIMobileWebView view, Context cx );
  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//-------------------------------------------------------------------------
// Type
//-------------------------------------------------------------------------

  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BMobileWebViewExt.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
