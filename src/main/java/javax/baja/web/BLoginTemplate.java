/*
 * Base type for the pluggable login page: a subclass renders the page through write and maps
 * resource names to ords through resourceToOrd. getLoginTemplate picks the active instance from
 * the web service's login template type spec, so that setting decides which subclass renders the
 * page.
 */
package javax.baja.web;

import com.tridium.web.BDefaultLoginTemplate;

import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * BLoginTemplate is the template used for rendering login page.
 *
 */
public abstract class BLoginTemplate extends BSingleton
{
  protected BLoginTemplate()
  {
  }

//////////////////////////////////////////////////////////////////
// Abstract Methods
//////////////////////////////////////////////////////////////////

  /**
   * Render the login page.
   */
  public abstract void write(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException;
  
  /**
   * Convert a resource name to an ord.  For example
   * css/main.css --> module://web/com/tridium/web/rc/css/main.css.
   */
  public abstract BOrd resourceToOrd(String resName);

//////////////////////////////////////////////////////////////////
// Utilities
//////////////////////////////////////////////////////////////////
  
  /**
   * Get the current instance.
   */
  public static final BLoginTemplate getLoginTemplate()
  {
    BWebService service = (BWebService) Sys.getService(BWebService.TYPE);
    BTypeSpec spec = service.getLoginTemplate();
    // A null type spec selects BDefaultLoginTemplate.INSTANCE. Otherwise the spec's instance is
    // cast, so the configured type must be a BLoginTemplate subclass or a ClassCastException
    // results.
    return (BLoginTemplate)(spec.isNull() ? BDefaultLoginTemplate.INSTANCE : spec.getInstance());
  }
      
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoginTemplate.class);
  
//////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////
  
  public static final Logger log = Logger.getLogger("web.auth");
  /**
   * Base of the web module's resource tree. The resourceToOrd example output is this prefix plus
   * "/" plus the resource name, as with css/main.css.
   */
  public static final String defaultWebRc = "module://web/com/tridium/web/rc";
}
