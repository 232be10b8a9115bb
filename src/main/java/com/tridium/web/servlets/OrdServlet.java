/*
 * Routes every HTTP method through doService, which renders the view chosen for a resolved ord
 * using the target, NWebOp, view list and selected view stored as request attributes. The checks
 * run in a fixed order: target and op present, UI licence (skipped when the target is a spy
 * object), at least one view, a usable selected view, then dispatch. Px, Workbench and JavaScript
 * form-factor-max views go to WbServlet; any other view must be an exporter or a servlet view. The
 * licence flags are read once in init and cleared in destroy.
 */
package com.tridium.web.servlets;

import com.tridium.web.WebEnv;

import java.io.IOException;
import java.util.logging.Logger;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.license.Feature;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.spy.BSpy;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.BIWebProfile;
import javax.baja.web.BServletView;
import javax.baja.web.BWebService;
import javax.baja.web.IWebEnv;
import javax.baja.web.js.BIJavaScript;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * OrdServlet routed to for all Ords which should
 * be handled via views: exporters, servlet views or Workbench views.  
 */
public final class OrdServlet 
  extends HttpServlet
{
  @Override
  public void init(ServletConfig config)
    throws ServletException
  {
    super.init(config);
    // If the service or licence feature lookup throws, both flags stay false, so every non-spy
    // request is then refused with status 500.
    try
    {
      BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
      Feature feature = service.getLicenseFeature();
      licenseUi = feature.getb("ui", false);
      licenseWb = feature.getb("ui.wb", false);
    }
    catch(Throwable t) { }
  }

  @Override
  public void destroy() 
  {
    licenseUi = false;
    licenseWb = false;
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  @Override
  protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  @Override
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  @Override
  protected void doTrace(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  @Override
  protected void doOptions(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
  {
    doService(req, resp);
  }

  private void doService(HttpServletRequest req, HttpServletResponse resp) 
    throws ServletException, IOException
  {
    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if (target == null) 
    { 
      log("No Target available"); 
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); 
      return;
    }

    NWebOp op = (NWebOp)req.getAttribute("niagara.op");
    if (op == null) 
    { 
      log("No WebOp available"); 
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); 
      return;
    }

    final IWebEnv env = op.getWebEnv();

    // UI licensing
    if (!(target.get() instanceof BSpy))
    {
      if (!licenseUi)
      {
        // The static Logger is created lazily and only for licensing failures; the plain log(...)
        // calls elsewhere go to the servlet's own log.
        if (log == null) { log = Logger.getLogger("web"); log.severe("web ui not licensed"); }
        resp.sendError(500);
        return;
      }
      
      // WB UI licensing
      if (!licenseWb && WebEnv.wbProfile != null)
      {
        // Without the ui.wb feature, a request is refused only when its web profile is of the
        // Workbench profile type; a null wbProfile skips this check.
        BIWebProfile profile = env.getWebProfile(op);
        if (profile != null && profile.getType().is(WebEnv.wbProfile))
        {
          if (log == null) { log = Logger.getLogger("web"); log.severe("web ui.wb not licensed"); }
          resp.sendError(500);
          return;
        }
      }
    }

    AgentList allViewInfos = (AgentList)req.getAttribute("niagara.allViewInfos");
    if (allViewInfos == null || allViewInfos.size() == 0)
    {
      log("No views available");
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    
    AgentInfo viewInfo = (AgentInfo)req.getAttribute("niagara.viewInfo");
    // A missing selected view while views exist is treated as a permission failure. The required
    // permissions default to all only for the log message.
    if (viewInfo == null) 
    { 
      BPermissions actual = op.getPermissionsForTarget();
      BPermissions required = (BPermissions)req.getAttribute("niagara.viewInfoRequiredPerm");
      if (required == null) required = BPermissions.all;
      log("User has no permissions to access view: '" + actual + "' < '" + required + "'");
      resp.sendError(HttpServletResponse.SC_FORBIDDEN); 
      return; 
    }

    TypeInfo viewTypeInfo = viewInfo.getAgentType();
    // WbServlet handles Px views, Workbench views when that type is available, and views that are
    // both form-factor-max and JavaScript. Any failure there becomes a 500.
    if (viewTypeInfo.is(WebEnv.pxView) || (WebEnv.wbView != null  && viewInfo.getAgentType().is(WebEnv.wbView)) ||
    (viewTypeInfo.is(BIFormFactorMax.TYPE) && viewTypeInfo.is(BIJavaScript.TYPE)))
    {
      try
      {
        WbServlet.serviceView(viewInfo, op);
      }
      catch(Throwable t) 
      { 
        log(t.getMessage(), t); 
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); 
      }
      return;
    }

    BObject view = viewInfo.getInstance();
    if (view instanceof BExporter)
    {
      BExporter exporter = (BExporter)view;
      // The exporter's MIME type is set before export writes the body.
      resp.setContentType(exporter.getFileMimeType());
      try
      {
        exporter.export(op);
      }
      catch(Throwable t) { log(t.getMessage(), t); resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); }
    }
    else if (view instanceof BServletView)
    {
      BServletView servletView  = (BServletView)view;
      try
      {
        servletView.service(op);
      }
      catch(Throwable t) { log(t.getMessage(), t); resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); }
    }
    else
    {
      // A view that is neither an exporter nor a servlet view cannot be served here and gives 404.
      resp.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
  }
  
  private static Logger log = null;
  /**
   * Set in init from the web service licence feature and read on every request; false means
   * non-spy requests are refused.
   */
  private boolean licenseUi;
  private boolean licenseWb;
  private static final long serialVersionUID = -5471043103296994363L;  
}
