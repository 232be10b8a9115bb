package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A component that stands for a servlet of the web server: an ord to it is redirected to
 * "/" plus its servlet name.
 */
public abstract class BWebServlet extends BComponent
{
  /**
   * The servlet's name, the first segment of its path.
   */
  public abstract String getServletName();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebServlet.class);
}
