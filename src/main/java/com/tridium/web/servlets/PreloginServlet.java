package com.tridium.web.servlets;

import com.tridium.web.CookieUtil;

import java.io.IOException;

import javax.baja.sys.Sys;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.BWebService;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Serves the prelogin.htm for the niagara web server.  Much of the shared functionality lives 
 * in the com.tridium.web.servlets.LoginSupport class.
 */
public final class PreloginServlet
    extends UnauthenticatedServlet
{
  /**
   * Runs handleUsernameCookie first, so a remembered username cookie fills the session and the
   * check below redirects to /login.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    LoginSupport.handleUsernameCookie(request, response);
    HttpSession session = request.getSession();
    String query = request.getQueryString();

    // clear=true forgets the username in both the session and the cookie. The redirect drops the
    // parameter so a reload does not clear again.
    if (query != null && query.contains("clear=true"))
    {
      request.getSession().removeAttribute(LoginSupport.USERNAME_ATTR);
      response.addCookie(CookieUtil.createCookie(LoginSupport.USERNAME_COOKIE_NAME, "", 0));
      response.sendRedirect("/prelogin");
      return;
    }
    
    String username = (String)session.getAttribute(LoginSupport.USERNAME_ATTR);
    // if the user comes to the prelogin servlet and there is already a username attribute, we 
    // redirect them to the login servlet.  Query parameters are not carried over.
    if (username != null)
    {
      response.sendRedirect("/login");
      return;
    }
    
    // check if there is a remember cookie to automatically provide SSO services
    if (LoginSupport.handleSSOCookie(request, response))
    {
      return;
    }
    
    response.setContentType("text/html; charset=utf-8");

    BLoginTemplate.getLoginTemplate().write(request, response);

    // Remove any old session attributes.
    LoginSupport.cleanupSession(request);
  }

  /**
   * An SSO button post is handled first. Otherwise it records the entered username and moves on to
   * /login.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // handle SSO - it will have issued a 302 redirect if successful
    if (LoginSupport.handleSSOPost(request, response))
    {
      return;
    }

    String username = request.getParameter("j_username");
    if (username == null || username.isEmpty()) 
    {
      // Empty username: /login then sends the user back to prelogin unless auto SSO applies.
      response.sendRedirect("/login");
      return;
    }
    
    BWebService webService = (BWebService)Sys.getService(BWebService.TYPE);
    if (webService.getRememberUserIdCookie())
    {
      response.addCookie(CookieUtil.createCookie(LoginSupport.USERNAME_COOKIE_NAME, username, LoginSupport.ONE_YEAR));
    }
    else
    {
      Cookie cookie = CookieUtil.getCookieFromName(request, LoginSupport.USERNAME_COOKIE_NAME);
      if (cookie != null)
      {
        response.addCookie(CookieUtil.createCookie(LoginSupport.USERNAME_COOKIE_NAME, "", 0));
      }
    }
    
    // start a new session, keeping the origin URI
    if (request.getSession(false) != null)
    {
      // The origin is read before invalidate. The next getSession() then creates a new session, so
      // the session id changes once a username is chosen. The username is stored only when a
      // session already existed.
      Object originURI = request.getSession().getAttribute(LoginSupport.ORIGIN_URI_ATTR);
      request.getSession().invalidate();
      request.getSession().setAttribute(LoginSupport.ORIGIN_URI_ATTR, originURI);
      request.getSession().setAttribute(LoginSupport.USERNAME_ATTR, username);
    }

    response.sendRedirect("/login");
  }

  private static final long serialVersionUID = 3213609866872952978L;
}
