package com.tridium.web.filters;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * TridiumSecurityServletResponse overrides the methods to add cookies
 * to a http response stream.
 *
 */
public final class TridiumSecurityServletResponse extends HttpServletResponseWrapper
{
  /**
   * Constructor
   * @param request the servlet request
   * @param response the servlet response
   */
  public TridiumSecurityServletResponse(ServletRequest request, ServletResponse response)
  {
    super((HttpServletResponse)response);
    // The request is kept so each cookie is checked against the transport of the request it
    // answers.
    this.request = (HttpServletRequest)request;
  }

  @Override
  public void addCookie(Cookie c)
  {
    HttpServletResponse resp = (HttpServletResponse)getResponse();

    // Cookies on plain HTTP keep their flags, because a Secure cookie would never be sent back
    // over HTTP.
    if (request.isSecure())
    {
      //Only send cookies over secure transport
      c.setSecure(true);
    }
    resp.addCookie(c);
  }

  private HttpServletRequest request;
}
