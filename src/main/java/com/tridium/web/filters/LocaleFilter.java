package com.tridium.web.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * LocaleFilter is used by other components in the
 * servlet filter chain need in order to have sane
 * handling of locales without coupling to web module.
 * The request is simply wrapped with a locale
 * aware servlet request.
 *
 */
public final class LocaleFilter implements Filter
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
                       FilterChain chain)
    throws IOException, ServletException
  {
    // An already wrapped request passes through as is, so a repeated LocaleFilter adds no second
    // wrapper. The locale cached in the existing wrapper is kept.
    if (request instanceof LocaleServletRequest)
    {
      chain.doFilter(request, response);
    }
    else
    {
      // Everything downstream sees the user-aware getLocale() and getLocales().
      chain.doFilter(new LocaleServletRequest(request), response);
    }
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
