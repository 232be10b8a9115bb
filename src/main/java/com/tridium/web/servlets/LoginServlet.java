package com.tridium.web.servlets;

import com.tridium.authn.BAuthenticationService;
import com.tridium.web.CookieUtil;

import java.io.IOException;

import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.sys.Sys;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.BWebService;
import javax.baja.web.servlets.UnauthenticatedServlet;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the login.htm for the niagara web server.  Much of the shared functionality lives in the
 * com.tridium.web.servlets.LoginSupport class.
 */
public final class LoginServlet
    extends UnauthenticatedServlet
{
  /**
   * Sends the user to prelogin, to the single SSO scheme, or to a remembered SSO scheme, or else
   * renders the login template. Each branch returns once a response has been sent.
   */
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    LoginSupport.handleUsernameCookie(request, response);

    Cookie cookie = CookieUtil.getCookieFromName(request, LoginSupport.USERNAME_COOKIE_NAME);
    
    String username = (String)request.getSession().getAttribute(LoginSupport.USERNAME_ATTR);
    BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
    boolean autoSSO = service.getSsoConfiguration().getAutoAttemptSingleSignOn();
    String originURI = (String)request.getSession().getAttribute(LoginSupport.ORIGIN_URI_ATTR);
    boolean loginUri = LoginSupport.isLoginURI(originURI);
    boolean ignoreAutoSSO = service.getSsoConfiguration().getIgnoreAutoSSOIfUserCookiePresent();
    // A failed login (auth=fail in the query) suppresses the automatic SSO redirect below. Without
    // this, a failed SSO attempt would lead straight back into it.
    boolean failedAuth = false;

    String query = request.getQueryString();
    if (query != null && query.contains(LoginSupport.FAIL_QUERY))
    {
      failedAuth = true;
    }

    // Without a username, and with no auto SSO to attempt, the user must
    // go through the prelogin page first.
    if (username == null && (!autoSSO || loginUri))
    {
      // The whole query is carried over, so a fail marker still reaches the prelogin page.
      response.sendRedirect("/prelogin" + (query != null ? "?" + query : ""));
      return;
    }

    // If auto SSO is configured and we got to the login page, send the user
    // to the SSO scheme
    if (!failedAuth && autoSSO && !loginUri && (cookie == null || !ignoreAutoSSO))
    {
      // Find the SSO scheme and redirect to it (automatically)
      Object[] ssoSchemes = service.getSupportedSchemes().stream().filter(scheme -> scheme instanceof BSSOAuthenticationScheme).toArray();
      // The condition above skips auto SSO after a failure, when the origin is a login page, and
      // when a username cookie exists and ignoreAutoSSO is set.
      if (ssoSchemes.length != 1)
      {
        // Auto SSO requires exactly one SSO scheme; refuse rather than redirect.
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Server configuration error. AutoSSO only permitted with one SSO scheme.");
        return;
      }
      // The scheme is stored in the session before redirecting so it is available when the user
      // comes back from the SSO provider.
      request.getSession().setAttribute(LoginSupport.SSO_SCHEME_ATTR, ssoSchemes[0]);
      response.sendRedirect(((BSSOAuthenticationScheme)ssoSchemes[0]).getLoginRedirectURL());
      return;
    }
    
    // check if there is a remember cookie to automatically provide SSO services
    if (LoginSupport.handleSSOCookie(request, response))
    {
      return;
    }
    
    // refresh or clear the username cookie
    if (cookie != null)
    {
      BWebService webService = (BWebService)Sys.getService(BWebService.TYPE);
      int cookieAge = LoginSupport.ONE_YEAR;
      if (!webService.getRememberUserIdCookie())
      {
        cookieAge = 0;
        // An empty value with max age 0 tells the browser to delete the cookie.
        cookie.setValue("");
      }
      cookie.setMaxAge(cookieAge);

      cookie.setHttpOnly(true);
      response.addCookie(cookie);
      // The cookie value replaces the session username. A cleared cookie gives "", not null, so
      // the template is still rendered.
      username = cookie.getValue();
    }

    if (username != null)
    {
      response.setContentType("text/html; charset=utf-8");
      BLoginTemplate.getLoginTemplate().write(request, response);
      // These attributes are still present while the template is written and are removed only
      // afterwards.
      LoginSupport.cleanupSession(request);
    }
    else
    {
      // Only the fail marker is carried over, not the rest of the query.
      response.sendRedirect("/prelogin" + (failedAuth ? "?" + LoginSupport.FAIL_QUERY : ""));
    }
  }

  /**
   * Writes nothing itself. Without an ssoLogin parameter, handleSSOPost sends no response either.
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // handle SSO - it will have issued a 302 redirect if successful
    LoginSupport.handleSSOPost(request, response);
  }

  private static final long serialVersionUID = -3841416385532920416L;
}
