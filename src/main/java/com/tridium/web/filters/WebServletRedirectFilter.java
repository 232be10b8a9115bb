/*
 * Sends requests whose resolved target is a web servlet to that servlet's own URL, and passes
 * every other request down the filter chain unchanged. The target comes from the "niagara.target"
 * request attribute, which must be set before this filter runs. When it is absent, the filter logs
 * the problem and answers with status 500. When it is present, the redirect URL is "/" plus the
 * servlet name, followed by the view id and view parameters as a URL-encoded query string. For
 * example, view id "a b" and parameter x=1 give "/name?viewid=a+b&x=1".
 */
package com.tridium.web.filters;

import java.io.IOException;
import java.net.URLEncoder;

import javax.baja.naming.OrdTarget;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BObject;
import javax.baja.web.BWebServlet;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class WebServletRedirectFilter implements Filter
{
  public void init(FilterConfig filterConfig) throws ServletException
  {
  }

  public void destroy()
  {
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;

    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    if(target == null)
    {
      req.getServletContext().log("No Target available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    BObject obj = target.get();
    if(obj instanceof BWebServlet)
    {
      BWebServlet webServlet = (BWebServlet)obj;
      StringBuilder url = new StringBuilder();
      url.append("/").append(webServlet.getServletName());
      //Carry the view id and view parameters over as url encoded query parameters
      ViewQuery viewQuery = target.getViewQuery();
      if(viewQuery != null)
      {
        String viewId = viewQuery.getViewId();
        String[] paramNames = viewQuery.getParameterNames();
        // The query string is built only when there is something to put in it, so a servlet with
        // no view id or parameters is sent to the bare "/name" with no trailing "?".
        if(paramNames.length > 0 || viewId != null )
        {
          StringBuilder query = new StringBuilder();
          if(viewId != null)
          {
            query.append("viewid=")
              .append(URLEncoder.encode(viewId, "UTF-8"));
          }
          for(String name : paramNames)
          {
            // The "&" goes in only once something is already in the query, so when there is no
            // view id the first parameter starts the query string directly.
            if(query.length() > 0)
              query.append("&");
            query.append(URLEncoder.encode(name, "UTF-8"))
              .append("=")
              .append(URLEncoder.encode(viewQuery.getParameter(name), "UTF-8"));
          }
          url.append("?").append(query);
        }
      }
      resp.sendRedirect(url.toString());
    }
    else // pass along
    {
      // Non-servlet targets continue down the chain untouched, so this filter ends the request
      // only by an error or a redirect.
      chain.doFilter(req, resp);
    }
  }

}
