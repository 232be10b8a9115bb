package com.tridium.web.filters;

import com.tridium.web.servlets.NWebOp;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebOpFilter sets up the the built in web op
 * and attaches the {@link NWebOp} as an attribute to the
 * current {@link HttpServletRequest}.
 *
 */
public final class WebOpFilter implements Filter
{

  /**
   * Init
   * @param filterConfig the config.
   * @exception ServletException when an error occurs.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // The service is looked up once at init.
    service = (BWebService)Sys.getService(BWebService.TYPE);
    // A null config or a missing or non-"true" value leaves redirecting off.
    redirectToHome = filterConfig != null && Boolean.parseBoolean(filterConfig.getInitParameter("redirectToHome"));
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

    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if (target == null)
    {
      req.getServletContext().log("No Target available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    try
    {
      NWebOp op = new NWebOp(target, service, req, resp);
      op.initWebEnv();

      String pathInfo = req.getPathInfo();

      // As in OrdTargetFilter, the query string stands in for the ord when there is no path info.
      if (pathInfo == null)
      {
        pathInfo = req.getQueryString();
      }

      // If this is ord/ or ord then redirect to the configured
      // home page.  We short-circuit this check when the info path
      // is more than a forward slash as handlers may further redirect
      if (pathInfo == null || pathInfo.length() <= 1)
      {
        BOrd homePage = op.getWebEnv().getHomePage(op);
        // The redirect happens only for GET with redirectToHome set and a home page configured.
        // Any other empty ord answers 400.
        if (redirectToHome && "GET".equalsIgnoreCase(req.getMethod()) && !homePage.isNull())
        {
          try
          {
            resp.sendRedirect(OrdTargetFilter.fromOrd(homePage));
            return;
          }
          catch (URISyntaxException e)
          {
            req.getServletContext().log("URI Syntax error: " + homePage, e);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
          }
        }
        else
        {
          resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
          return;
        }
      }

      // The op is attached only after the empty-ord check. ViewFilter answers 500 without it.
      req.setAttribute("niagara.op", op);
      chain.doFilter(req, resp);
    }
    catch (Exception e)
    {
      // The chain runs inside the try, so exceptions from later filters are also logged here and
      // answered 500.
      req.getServletContext().log("Unable to create WebOp", e);
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  private boolean             redirectToHome = false;
  private BWebService        service;
}
