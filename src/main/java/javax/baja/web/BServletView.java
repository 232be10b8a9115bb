package javax.baja.web;

import java.io.IOException;

import javax.baja.agent.BIAgent;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletResponse;

/**
 * BServletView is a view that answers the HTTP request for its target itself, in the manner of
 * a servlet: service dispatches on the request method to doGet, doPost, doPut or doDelete,
 * each of which answers 405 unless a subclass handles it.
 */
public abstract class BServletView
  extends BSingleton
  implements BIAgent
{
  protected BServletView()
  {
  }

////////////////////////////////////////////////////////////////
// Request Handling
////////////////////////////////////////////////////////////////

  public void service(WebOp op)
    throws Exception
  {
    switch (op.getRequest().getMethod())
    {
      case "GET": doGet(op); break;
      case "POST": doPost(op); break;
      case "PUT": doPut(op); break;
      case "DELETE": doDelete(op); break;
      default: notAllowed(op);
    }
  }

  public void doGet(WebOp op) throws Exception { notAllowed(op); }
  public void doPost(WebOp op) throws Exception { notAllowed(op); }
  public void doPut(WebOp op) throws Exception { notAllowed(op); }
  public void doDelete(WebOp op) throws Exception { notAllowed(op); }

  private static void notAllowed(WebOp op)
    throws IOException
  {
    op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BServletView.class);
}
