package com.tridium.web.filters;

import com.tridium.web.PxViewFilter;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.util.function.Predicate;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.BExporter;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.security.BPermissions;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ViewFilter is responsible for selecting the view used to render the
 * response based on the view parameter on OrdTarget and the views available
 * for the request WebOp and Target.  The selected view info is added
 * as an attribute to the request.
 *
 */
public final class ViewFilter implements Filter
{

  /**
   * Init
   * @param filterConfig the config.
   * @exception ServletException when an error occurs.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
  }

  /**
   * destroy
   */
  public void destroy()
  {
  }


  /**
   * doFilter
   *
   * @param request the servlet request
   * @param response the servlet response
   * @param chain the servlet filter chain
   * @exception IOException when an I/O failure occurs.
   * @exception ServletException when an error occurs.
   */
  public void doFilter(ServletRequest request,
                       ServletResponse response,
                       FilterChain chain)
    throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;

    // An earlier filter must set the target, and WebOpFilter must set the op.
    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if (target == null)
    {
      req.getServletContext().log("No Target available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    WebOp op = (WebOp)req.getAttribute("niagara.op");
    if (op == null)
    {
      req.getServletContext().log("No WebOp available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    // get limited views from wenv and webservice
    IWebEnv env = op.getWebEnv();
    // The unfiltered list is kept so that a view named in the ord can still be found.
    AgentList unfilteredViews = env.getViews(op);
    AgentList views = webOpFilter(unfilteredViews, op);
    views = views.filter((Predicate<AgentInfo>)info -> isValidView(info));
    // Exporters are dropped after the permission and profile filters.
    req.setAttribute("niagara.allViewInfos", views);

    // find the view info
    if (views.size() > 0)
    {
      // first check if the target specified the view on the ord
      AgentInfo viewInfo = null;
      ViewQuery viewQuery = target.getViewQuery();
      if (viewQuery != null && viewQuery.getViewId() != null)
      {
        // An explicit view id is looked up past the profile and Px view filters but not the
        // permission filter, so a view the user may not use is still picked. The permission check
        // below then reports it rather than silently falling back.
        viewInfo = env.getView(unfilteredViews.filter(AgentFilter.and(new PxViewFilter(op),
          new WebUtil.ProfileFilter(env.getWebProfile(op), op.get()))), viewQuery.getViewId());
      }

      // if not use the views default
      if (viewInfo == null)
      {
        // The default view comes only from the filtered list.
        viewInfo = env.getDefaultView(op, views);
      }

      // translate the viewer
      viewInfo = env.translate(op, viewInfo);

      // check if user has permissions on view being used
      BPermissions actual = op.getPermissionsForTarget();
      BPermissions required = viewInfo.getRequiredPermissions();
      // Either viewInfo or viewInfoRequiredPerm is set, never both. When views is empty, neither
      // is set.
      if (actual.has(required))
      {
        // set the view
        req.setAttribute("niagara.viewInfo", viewInfo);
      }
      else
      {
        // set the view required permissions instead
        req.setAttribute("niagara.viewInfoRequiredPerm", required);
      }
    }

    chain.doFilter(req, resp);
  }

  /**
   * Filter a view list for a WebOp.  This includes removing views
   * based on permissions, limited views override for the op, and if
   * present the web profile override.
   */
  public static AgentList webOpFilter(AgentList list, WebOp op)
  {
    // An empty list is returned unchanged.
    if (list.size() > 0)
    {
      // filter views on permissions of op target
      AgentFilter hasFilter = AgentFilter.has(op.getPermissionsForTarget());

      // filter views based on limited view overrides
      AgentFilter profileFilter = new WebUtil.ProfileFilter(op.getWebEnv().getWebProfile(op), op.get());

      // combine permission and limited view filters
      list = list.filter(AgentFilter.and(AgentFilter.and(hasFilter, new PxViewFilter(op)), profileFilter));
    }
    return list;
  }

  /**
   * Exporters are not treated as views.
   */
  private static boolean isValidView(AgentInfo info)
  {
    return !info.getAgentType().is(BExporter.TYPE);
  }
}
