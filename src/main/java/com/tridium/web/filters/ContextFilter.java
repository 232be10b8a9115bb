package com.tridium.web.filters;

import java.io.IOException;

import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.user.BUser;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * ContextFilter is responsible for attaching the browser {@link BasicContext}
 * as an attribute to each {@link HttpServletRequest}.
 *
 */
public class ContextFilter implements Filter
{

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
                       FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    // The principal must be a BUser or null; any other Principal type fails this cast.
    BUser user = (BUser)req.getUserPrincipal();
    // The language tag comes from whatever getLocale() the request in hand provides.
    BasicContext cx = new BasicContext(user, req.getLocale().toLanguageTag());
    if (user != null)
    {
      // Only authenticated requests get the username facet layered on top of the base context.
      cx = new BasicContext(cx, BFacets.make("username", BString.make(user.getUsername())));
    }
    // OrdTargetFilter and FileOrdTargetFilter read this attribute and answer 500 when it is
    // absent.
    req.setAttribute("niagara.context", cx);

    chain.doFilter(req, response);
  }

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
}
