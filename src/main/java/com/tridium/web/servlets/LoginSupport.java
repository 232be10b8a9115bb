/*
 * Static helpers that LoginServlet and PreloginServlet share. They keep login state in session
 * attributes (username, origin URI, chosen SSO scheme, failure cause) and in two cookies: one
 * remembers the user id and one remembers an SSO scheme. Both servlets call handleUsernameCookie
 * first and cleanupSession after writing the template. A boolean result of true means a redirect
 * was already sent and the caller must stop.
 */
package com.tridium.web.servlets;

import com.tridium.authn.BAuthenticationService;
import com.tridium.authn.BSSOConfiguration;
import com.tridium.authn.LoginFailureCause;
import com.tridium.web.CookieUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;
import javax.baja.web.BWebService;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginSupport
{
  /**
   * Acts only when the form posted an ssoLogin parameter naming a scheme. With none, it returns
   * false, so PreloginServlet goes on to read j_username. Every other path ends in a redirect and
   * returns true.
   */
  static boolean handleSSOPost(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    // check to see if we got here by hitting "Login with xxx" button - otherwise
    // let's proceed to include login.htm
    
    Lexicon lex = Lexicon.make("web");
    String ssoSchemeName = request.getParameter(SSO_LOGIN_ATTR);
    if (ssoSchemeName != null)
    {
      BAuthenticationService service = 
        (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
      
      BAuthenticationScheme ssoScheme = service.getAuthenticationScheme(ssoSchemeName);
      BSSOConfiguration ssoConfiguration = service.getSsoConfiguration(); 
      if (ssoScheme != null && ssoScheme instanceof BSSOAuthenticationScheme)
      {
        // create remember SSO scheme cookie 
        String ssoRememberOption = request.getParameter("ssoRememberOption");
        // Only the literal value "true" stores the choice. The cookie holds the scheme name for
        // one year on the configured domain, and handleSSOCookie reads it later.
        if (ssoRememberOption != null && ssoRememberOption.equals("true"))
        {
          Cookie cookie = CookieUtil.createCookie(LoginSupport.AUTO_SSO_COOKIE_NAME, ssoSchemeName, ONE_YEAR);
          
          // Specifies the domain within which this cookie should be presented.
          cookie.setDomain(ssoConfiguration.getRememberMyChoiceDomain());
          response.addCookie(cookie);
        }
        else
        {
          // Any other value forgets an earlier choice by sending a same-named, empty cookie with
          // max age 0 on the same domain, so the browser replaces it.
          Cookie autoSSOCookie = CookieUtil.getCookieFromName(request, LoginSupport.AUTO_SSO_COOKIE_NAME);
          // clear any previously remember SSO scheme cookie
          if (autoSSOCookie != null)
          {
            Cookie cookie = CookieUtil.createCookie(LoginSupport.AUTO_SSO_COOKIE_NAME, "", 0);
            cookie.setDomain(ssoConfiguration.getRememberMyChoiceDomain());
            response.addCookie(cookie);
          }
        }
        
        request.getSession().setAttribute(LoginSupport.SSO_SCHEME_ATTR, ssoScheme);
        response.sendRedirect(((BSSOAuthenticationScheme)ssoScheme).getLoginRedirectURL());
        return true;
      }
      else
      {
        // bogus state
        log.warning(lex.get("login.failed.invalidAuthnScheme"));
        // A name that resolves to no scheme, or to a scheme that is not an SSO scheme, records a
        // generic failure cause and sends the user back to /prelogin.
        request.getSession().setAttribute(LoginSupport.LOGIN_FAILURE_CAUSE_ATTR, LoginFailureCause.GENERIC);
        response.sendRedirect("/prelogin");
        return true;
      }
    }
    return false;
  }

  /**
   * Redirects to the SSO scheme named in the remembered cookie. A query containing auth=fail skips
   * this, so a failed attempt coming back with that marker shows the page instead of repeating the
   * redirect.
   */
  static boolean handleSSOCookie(HttpServletRequest request, HttpServletResponse response)
    throws IOException
  {
    String query = request.getQueryString();
    Cookie ssoCookie = CookieUtil.getCookieFromName(request, LoginSupport.AUTO_SSO_COOKIE_NAME);
    if (ssoCookie != null && (query == null || !query.contains(LoginSupport.FAIL_QUERY)))
    {
      BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
      try
      {
        BAuthenticationScheme ssoScheme = service.getAuthenticationScheme(ssoCookie.getValue());
        if (ssoScheme != null && ssoScheme instanceof BSSOAuthenticationScheme)
        {
          String originURI = (String)request.getSession().getAttribute(LoginSupport.ORIGIN_URI_ATTR);
          // Returns false without redirecting when the origin URI is null, /login or /prelogin, so
          // the caller renders its own page.
          if (isLoginURI(originURI))
          {
            // no origin or the origin is a login page; don't auto redirect to SSO
            return false;
          }

          request.getSession().setAttribute(LoginSupport.SSO_SCHEME_ATTR, ssoScheme);
          response.sendRedirect(((BSSOAuthenticationScheme)ssoScheme).getLoginRedirectURL());
          return true;
        }
      }
      catch (AuthenticationException ex)
      {
        // An unresolvable scheme name records INVALID_SSO_SCHEME and goes back with auth=fail,
        // which stops the next request from redirecting again. A username in the session selects
        // /login; otherwise /prelogin is used.
        request.getSession().setAttribute(LoginSupport.LOGIN_FAILURE_CAUSE_ATTR, LoginFailureCause.INVALID_SSO_SCHEME);
        String username = (String)request.getSession().getAttribute(LoginSupport.USERNAME_ATTR);
        // if there's no username yet assume we got here from prelogin and redirect there.
        if (username != null)
        {
          response.sendRedirect("/login?" + LoginSupport.FAIL_QUERY);
        }
        else
        {
          response.sendRedirect("/prelogin?" + LoginSupport.FAIL_QUERY);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Check if the originURI is for a login page
   */
  static boolean isLoginURI(String uri)
  {
    // Null counts as a login URI. Otherwise the match is exact, so "/login" gives true but
    // "/login/" gives false.
    return (uri == null) ? true : loginURIs.contains(uri);
  }

  /**
   * Makes the SSO scheme and the failure cause last for one rendering of the login page; both
   * servlets call this after writing the template.
   */
  static void cleanupSession(HttpServletRequest request)
  {
    // remove the SSO scheme that might have been used during the login
    request.getSession().removeAttribute(LoginSupport.SSO_SCHEME_ATTR);
    // remove the authentication failure cause
    request.getSession().removeAttribute(LoginSupport.LOGIN_FAILURE_CAUSE_ATTR);
  }

  /**
   * Copies the user id cookie into the session only while the session has no username. When
   * remembering is off, the session still gets the value, but the browser cookie is expired. When
   * it is on, the cookie is renewed for a year, made HttpOnly, and made Secure only on a secure
   * request.
   */
  public static void handleUsernameCookie(HttpServletRequest request, HttpServletResponse response)
  {
    // If the username already exists in the session, there is no need to re-check
    // for the cookie because it likely exists already
    if (request.getSession().getAttribute(LoginSupport.USERNAME_ATTR) != null)
    {
      return;
    }
    Cookie cookie = CookieUtil.getCookieFromName(request, LoginSupport.USERNAME_COOKIE_NAME);
    if (cookie != null)
    {
      request.getSession().setAttribute(LoginSupport.USERNAME_ATTR, cookie.getValue());
      BWebService webService = (BWebService)Sys.getService(BWebService.TYPE);
      if (!webService.getRememberUserIdCookie())
      {
        cookie.setMaxAge(0);
        cookie.setValue("");
      }
      else
      {
        cookie.setMaxAge(LoginSupport.ONE_YEAR);
        cookie.setHttpOnly(true);
        cookie.setSecure(request.isSecure());
      }
      response.addCookie(cookie);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  static Logger log = Logger.getLogger("web.login");
  public static final String ORIGIN_URI_ATTR    = "originURI";
  public static final String SSO_SCHEME_ATTR    = "ssoScheme";
  public static final String SSO_LOGIN_ATTR     = "ssoLogin";
  public static final String USERNAME_ATTR      = "username";
  public static final String LOGIN_FAILURE_CAUSE_ATTR     = "loginFailureCause";
  static final String USERNAME_COOKIE_NAME = "niagara_userid";
  static final String AUTO_SSO_COOKIE_NAME = "niagara_sso_scheme";
  static final String FAIL_QUERY = "auth=fail";
  /**
   * Seconds in 365 days: 60 × 60 × 24 × 365 = 31,536,000.
   */
  static final int ONE_YEAR = 60 * 60 * 24 * 365;
  
  public static final Set<String> loginURIs = new HashSet<>();
  static
  {
    loginURIs.add("/login");
    loginURIs.add("/prelogin");
  }
}
