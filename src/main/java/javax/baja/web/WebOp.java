package javax.baja.web;

import com.tridium.web.WebEnv;
import com.tridium.web.WebSnoopHtmlWriter;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.security.BPermissions;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebOp is the target of a web request together with the request and its response. As an
 * OrdTarget it is also the request's context.
 */
public class WebOp
  extends OrdTarget
{
  /**
   * Made by the web op filter for the request's target; the service is the one that serves it.
   */
  public WebOp(OrdTarget base, BWebService service, HttpServletRequest req, HttpServletResponse resp)
    throws Exception
  {
    super(base);
    this.base = base;
    this.req = req;
    this.resp = resp;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public HttpServletRequest getRequest() { return req; }
  public HttpServletResponse getResponse() { return resp; }

  /**
   * The target this op was made from.
   */
  public OrdTarget getBaseOrdTarget() { return base; }

  public void initWebEnv()
  {
    env = new WebEnv();
  }

  public IWebEnv getWebEnv() { return env; }

  public OrdQuery[] getOrdQueries()
  {
    return getOrd().parse();
  }

  /**
   * The op's ord without its view query.
   */
  public BOrd getOrdWithoutViewQuery()
  {
    StringBuilder sb = new StringBuilder();
    for (OrdQuery q : getOrdQueries())
    {
      if (q instanceof ViewQuery) continue;
      sb.append(sb.length() > 0 ? "|" : "").append(q);
    }
    return BOrd.make(sb.toString());
  }

  public BPermissions getPermissionsForTarget()
  {
    return getPermissions();
  }

  /**
   * The web URI of the ord: /module/ and /file/ for module and station files, else /ord/.
   */
  public String toUri(BOrd ord)
    throws URISyntaxException
  {
    String uri = WebSnoopHtmlWriter.toUri(ord.toString());
    return uri != null ? uri : WebUtil.toUri(this, "/ord/", ord);
  }

////////////////////////////////////////////////////////////////
// Output
////////////////////////////////////////////////////////////////

  public void setContentType(String contentType)
  {
    resp.setContentType(contentType);
  }

  /**
   * A writer of HTML to the response whose ords in attribute values and url(...) become web
   * URIs. Text is held back until flush, and a tag still open at flush until it is complete.
   */
  public Writer getHtmlWriter()
    throws IOException
  {
    Writer out = resp.getWriter();
    return new Writer()
    {
      public void write(char[] cbuf, int off, int len) { buf.append(cbuf, off, len); }

      public void flush() throws IOException
      {
        int end = buf.lastIndexOf(">") + 1;
        out.write(WebSnoopHtmlWriter.rewrite(buf.substring(0, end)));
        buf.delete(0, end);
        out.flush();
      }

      public void close() throws IOException
      {
        out.write(WebSnoopHtmlWriter.rewrite(buf.toString()));
        buf.setLength(0);
        out.close();
      }

      private final StringBuilder buf = new StringBuilder();
    };
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final OrdTarget base;
  private final HttpServletRequest req;
  private final HttpServletResponse resp;
  private IWebEnv env;
}
