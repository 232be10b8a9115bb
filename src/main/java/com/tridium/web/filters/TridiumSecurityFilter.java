/*
 * Adds security headers to every response: Strict-Transport-Security on secure requests and
 * X-Frame-Options according to the web service setting. It also wraps the response in
 * TridiumSecurityServletResponse so that cookies added later are marked secure on secure requests.
 * init must run first because doFilter reads the service it looks up.
 */
package com.tridium.web.filters;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.baja.web.BXFrameOptionsEnum;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * TridiumSecurityFilter adds security headers to the returned response.
 *
 */
public final class TridiumSecurityFilter implements Filter
{

  /**
   * Init
   * @param filterConfig the config.
   * @exception ServletException when an error occurs.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
    webService = (BWebService)Sys.getService(BWebService.TYPE);
  }

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest) request;
    HttpServletResponse resp = (HttpServletResponse) response;

    if (req.isSecure())
    {
      // A max age of zero or less turns the header off entirely.
      if (maxAge > 0)
      {
        resp.addHeader("Strict-Transport-Security", maxAgeStr);
      }
    }

    // The setting is read on every request instead of once in init. Any value other than deny or
    // sameorigin adds no header.
    BXFrameOptionsEnum options = webService.getXFrameOptions();
    if (options == BXFrameOptionsEnum.deny)
    {
      resp.addHeader("x-frame-options", "deny");
    }
    else if (options == BXFrameOptionsEnum.sameorigin)
    {
      resp.addHeader("x-frame-options", "sameorigin");
    }

    chain.doFilter(request, new TridiumSecurityServletResponse(request, response));
  }

  /**
   * destroy
   */
  public void destroy()
  {
  }

  private BWebService webService;

  /**
   * The "hstsMaxAge" system property is read once, when the class loads, inside a privileged
   * block. By default the header is "max-age=15552000".
   */
  private static long maxAge = AccessController.doPrivileged((PrivilegedAction<Long>)() -> Long.getLong("hstsMaxAge", 15552000L));
  private static String maxAgeStr = "max-age=" + maxAge;
}
