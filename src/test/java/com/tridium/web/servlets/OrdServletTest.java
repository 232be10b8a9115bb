/*
 * Runs OrdTargetFilter, WebOpFilter and ViewFilter inside an in-process Jetty server reached
 * through a LocalConnector. A front filter puts a BasicContext for the user named in header u on
 * each request. The terminal servlet reports the ViewFilter's choice in header v and then runs
 * that view. startOpChain builds the server once before the tests, and send writes raw HTTP/1.1
 * text to it. BTarget gives slot:/ordTest5 a JavaScript view and an exporter. The first test
 * instead goes through the full station, where these ords answer 500.
 */
package com.tridium.web.servlets;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import com.tridium.web.filters.OrdTargetFilter;
import com.tridium.web.filters.ViewFilter;
import com.tridium.web.filters.WebOpFilter;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.security.BPermissions;
import javax.baja.sys.*;
import javax.baja.user.BUserService;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.BJsBuild;
import javax.baja.web.js.JsInfo;
import javax.servlet.*;
import javax.servlet.http.*;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.*;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The licence refuses every non-spy target; behind it, from where the licence check ends,
 * the op chain (OrdTargetFilter, WebOpFilter, ViewFilter) on real requests of an in-process web
 * server, then the chosen view as OrdServlet runs it.
 */
public class OrdServletTest
{
  @Test
  public void licenceRefusesEveryNonSpyTarget() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    assertEquals(500, admin.get("/ord/file:%5Ehello.txt").statusCode());
    assertEquals(500, admin.get("/ord/slot:/Services/WebService").statusCode());
  }

  @Test
  public void fileViewsDownloadAndUploadAndNeedTheirPermissions() throws Exception
  {
    String r = send("admin", "GET", "file:%5Ehello.txt", "");
    assertTrue(r, r.startsWith("HTTP/1.1 200") && r.endsWith("\r\nhello"));
    // Header v holds the chosen view, the permission still required (null when met) and the list
    // of all view infos.
    assertTrue(r, r.contains("v: web:FileDownloadView null [web:FileDownloadView, web:FileUploadView]"));

    File up = new File(TestStation.home(), "up5.txt");
    Files.writeString(up.toPath(), "old");
    // The encoded view part selects the upload view, and the PUT body replaces the file's content.
    r = send("admin", "PUT", "file:%5Eup5.txt%7Cview:web:FileUploadView", "new text");
    assertTrue(r, r.startsWith("HTTP/1.1 200") && r.contains("v: web:FileUploadView null"));
    assertEquals("new text", Files.readString(up.toPath()));

    r = send("guest", "PUT", "file:%5Eup5.txt%7Cview:web:FileUploadView", "guest text");
    // For guest no view is chosen, w is reported as the missing permission, only the download view
    // is listed, and the file stays unchanged.
    assertTrue(r, r.contains("v: null w [web:FileDownloadView]"));
    assertEquals("new text", Files.readString(up.toPath()));
    // An empty user name ends in a 500.
    assertTrue(send("", "GET", "file:%5Ehello.txt", "").startsWith("HTTP/1.1 500"));
  }

  @Test
  public void javaScriptViewByDefaultExporterOnlyByViewId() throws Exception
  {
    String r = send("admin", "GET", "slot:/ordTest5", "");
    assertTrue(r, r.contains("v: web:JsView null [web:JsView]"));
    // The page loads the built bundle named by BJsViewBuild, not the jsView.js source.
    assertTrue(r, r.contains("<script type='text/javascript' src='/module/web/rc/jsView.built.js'></script>"));
    assertTrue(r, r.contains("data-view='web:JsView' data-ord='slot:/ordTest5' data-js-id='nmodule/web/rc/jsView'"));
    r = send("admin", "GET", "slot:/ordTest5%7Cview:web:TextExporter", "");
    // The exporter is reached only by naming it as the view; it is not among the listed views.
    assertTrue(r, r.contains("v: web:TextExporter null [web:JsView]"));
  }

  /** Sends the request as the user; the answer's header v names the ViewFilter's choice. */
  private static String send(String user, String method, String ord, String body) throws Exception
  {
    // LocalConnector.getResponse returns the whole raw response text, status line first, so tests
    // check it with startsWith and contains.
    return local.getResponse(method + " /ord/" + ord + " HTTP/1.1\r\nHost: t\r\nu: " + user +
      "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
  }

  @BeforeClass
  public static void startOpChain() throws Exception
  {
    TestStation.home();
    Sys.getStation().add("ordTest5", new BTarget());
    Server server = new Server();
    local = new LocalConnector(server);
    server.addConnector(local);
    ServletContextHandler h = new ServletContextHandler(ServletContextHandler.SESSIONS);
    h.addFilter(new FilterHolder(new Filter()
    {
      public void init(FilterConfig c) {}
      public void destroy() {}
      public void doFilter(ServletRequest q, ServletResponse r, FilterChain c) throws java.io.IOException, ServletException
      {
        String name = ((HttpServletRequest)q).getHeader("u");
        q.setAttribute("niagara.context", new BasicContext(((BUserService)Sys.getService(BUserService.TYPE)).getUser(name), ""));
        c.doFilter(q, r);
      }
    }), "/*", null);
    // Added in this order after the user filter, so the target is resolved before the op is built
    // and the view is chosen last.
    for (Class<? extends Filter> f : List.of(OrdTargetFilter.class, WebOpFilter.class, ViewFilter.class))
      h.addFilter(f, "/*", null);
    h.addServlet(new ServletHolder(new HttpServlet()
    {
      protected void service(HttpServletRequest q, HttpServletResponse r) throws ServletException
      {
        AgentInfo v = (AgentInfo)q.getAttribute("niagara.viewInfo");
        r.setHeader("v", v + " " + q.getAttribute("niagara.viewInfoRequiredPerm") + " " + q.getAttribute("niagara.allViewInfos"));
        WebOp op = (WebOp)q.getAttribute("niagara.op");
        try
        {
          // JavaScript views are rendered through WbServlet.serviceView, servlet views service the
          // op themselves, and any other choice produces only the v header.
          if (v != null && v.getAgentType().is(BIJavaScript.TYPE)) WbServlet.serviceView(v, op);
          else if (v != null && v.getInstance() instanceof BServletView) ((BServletView)v.getInstance()).service(op);
        }
        catch (Exception e) { throw new ServletException(e); }
      }
    }), "/ord/*");
    server.setHandler(h);
    server.start();
  }

  private static LocalConnector local;

  /** A component whose views are a JavaScript view and an exporter, as another module declares them. */
  public static final class BTarget extends BComponent
  {
    public AgentList getAgents(Context cx)
    {
      // Both agents need only read permission.
      BPermissions r = BPermissions.make("r");
      return new AgentList(List.of(new AgentInfo(BJsView.TYPE, r), new AgentInfo(BTextExporter.TYPE, r)));
    }
  }

  public static final class BJsView extends BSingleton implements BIJavaScript, BIFormFactorMax
  {
    public static final BJsView INSTANCE = new BJsView();
    public static final Type TYPE = Sys.loadType(BJsView.class);
    public Type getType() { return TYPE; }
    public JsInfo getJsInfo(Context cx) { return JsInfo.make(BOrd.make("module://web/rc/jsView.js"), Sys.loadType(BJsViewBuild.class)); }
  }

  public static final class BJsViewBuild extends BJsBuild
  {
    public static final BJsViewBuild INSTANCE = new BJsViewBuild();
    /**
     * This ord is the script src that the JavaScript view page must reference.
     */
    private BJsViewBuild() { super("jsView", new BOrd[] {BOrd.make("module://web/rc/jsView.built.js")}); }
  }

  public static final class BTextExporter extends BExporter
  {
    public static final Type TYPE = Sys.loadType(BTextExporter.class);
    public Type getType() { return TYPE; }
    public String getFileMimeType() { return "text/plain"; }
    public void export(OrdTarget op) {}
  }
}
