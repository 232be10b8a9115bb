/*
 * Resolves the request's path as a file ORD under a configurable prefix and stores the resulting
 * target on the request as "niagara.target" before passing the request down the chain. init may
 * replace the default prefix and the name used in log messages, and it tolerates a null config.
 * doFilter needs a "niagara.context" attribute with a user, such as the one ContextFilter sets.
 * Any failed check or resolution sends an error code and stops the chain.
 */
package com.tridium.web.filters;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Context;
import javax.baja.sys.ModuleNotFoundException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * FileOrdTargetFilter is responsible for resolving the {@link OrdTarget}
 * for each {@link HttpServletRequest} using the file ord scheme with the web context.
 *
 */
public final class FileOrdTargetFilter implements Filter
{

  /**
   * Init
   * @param filterConfig the config.
   * @exception ServletException when an error occurs.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // With no config, the default prefix and the empty filter name stay in place.
    if (filterConfig != null)
    {
      String p = filterConfig.getInitParameter("prefix");
      if (p != null)
      {
        prefix = p;
      }

      String n = filterConfig.getFilterName();
      if (n != null)
      {
        filterName = n;
      }
    }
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

    String pathInfo = req.getPathInfo();
    if (pathInfo == null)
    {
      pathInfo = "";
    }

    // These paths are refused with 400 before anything is resolved.
    if (pathInfo.contains("|") || pathInfo.contains("../"))
    {
      log(req, "Invalid path info: " + pathInfo);
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }
    else if (pathInfo.startsWith("/"))
    {
      // The leading slash is dropped so that the path joins the prefix directly: "/img/a.png"
      // becomes "file:^img/a.png" with the default prefix.
      pathInfo = pathInfo.substring(1, pathInfo.length());
    }

    try
    {
      Context cx = (Context)req.getAttribute("niagara.context");
      // Resolution needs a context with a user, so a missing one is treated as a server-side setup
      // error (500) rather than a client error.
      if (cx == null || cx.getUser() == null)
      {
        log(req, "No valid Context");
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        return;
      }

      // The lambda below can only capture an effectively final copy, because pathInfo is
      // reassigned above.
      String pi = pathInfo;
      // Resolution runs inside doPrivileged, so it is checked against this class's permissions and
      // not those of the callers on the stack.
      AccessController.doPrivileged(
        (PrivilegedAction<Void>) () -> {
          OrdTarget target = BOrd.make(prefix + pi).resolve(BLocalHost.INSTANCE, cx);
          req.setAttribute("niagara.target", target);
          return null;
        });
    }
    catch (Throwable e)
    {
      // A missing module whose name starts with "theme" is not logged, but it still gets a 500.
      if ((!(e instanceof ModuleNotFoundException)) || (!((ModuleNotFoundException)e).getModuleName().startsWith("theme")))
      {
        log(req, "Could not resolve ORD", e);
      }
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    chain.doFilter(req, resp);
  }

  private void log(HttpServletRequest req, String msg)
  {
    // Each message is prefixed with the configured filter name so the log shows which filter
    // instance wrote it.
    req.getServletContext().log(filterName + ": " + msg);
  }

  private void log(HttpServletRequest req, String message, Throwable e)
  {
    req.getServletContext().log(filterName + ": " + message, e);
  }

  private String prefix = "file:^";
  private String filterName = "";
}
