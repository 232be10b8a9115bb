// Stand-in for the host framework: the web server's sign-in filter, first on every request.
package com.tridium.jettyWrapper;

import com.tridium.authn.LoginFailureCause;
import com.tridium.session.NiagaraSession;

import java.io.IOException;
import java.security.Principal;

import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Wraps each request so its session is the framework's web session and its principal the
 * session's user, takes the sign-in form post on /j_security_check and sends requests for
 * protected paths without a signed-in user to /login.
 */
public class AuthenticationFilter
  implements Filter
{
  public void init(FilterConfig config) {}

  public void destroy() {}

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
    throws IOException, ServletException
  {
    HttpServletRequest req = new AuthRequest((HttpServletRequest)request);
    HttpServletResponse resp = (HttpServletResponse)response;
    String path = req.getRequestURI().substring(req.getContextPath().length());

    if (path.equals("/j_security_check") && req.getMethod().equals("POST"))
    {
      login(req, resp);
      return;
    }

    if (!isOpen(path))
    {
      NiagaraSession session = (NiagaraSession)req.getSession(false);
      if (session == null || session.getUser() == null)
      {
        String query = req.getQueryString();
        req.getSession().setAttribute(ORIGIN_URI, req.getRequestURI() + (query != null ? "?" + query : ""));
        resp.sendRedirect("/login");
        return;
      }
      if (!path.equals("/session")) session.resetSessionTimeout(0);
    }
    chain.doFilter(req, resp);
  }

  private static boolean isOpen(String path)
  {
    return path.equals("/prelogin") || path.equals("/login") || path.startsWith("/login/") ||
      path.equalsIgnoreCase("/robots.txt") || path.equalsIgnoreCase("/favicon.ico");
  }

  /**
   * Checks j_username (else the name remembered by prelogin) and j_password against the user
   * service.
   */
  private static void login(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    NiagaraSession session = (NiagaraSession)req.getSession();
    String name = req.getParameter("j_username");
    if (name == null) name = (String)session.getAttribute("username");
    BUserService service = (BUserService)Sys.getService(BUserService.TYPE);
    BUser user = name == null ? null : service.getUser(name);
    String password = req.getParameter("j_password");
    if (user == null || password == null || !user.checkPassword(password))
    {
      session.setAttribute("loginFailureCause", LoginFailureCause.INVALID_CREDENTIALS);
      resp.sendRedirect("/login?auth=fail");
      return;
    }
    session.setUser(user);
    String origin = (String)session.getAttribute(ORIGIN_URI);
    resp.sendRedirect(origin != null ? origin : "/ord");
  }

////////////////////////////////////////////////////////////////
// AuthRequest
////////////////////////////////////////////////////////////////

  static class AuthRequest
    extends HttpServletRequestWrapper
  {
    AuthRequest(HttpServletRequest req) { super(req); }

    public HttpSession getSession() { return getSession(true); }

    public HttpSession getSession(boolean create) { return NiagaraSession.of(super.getSession(create)); }

    public Principal getUserPrincipal()
    {
      NiagaraSession session = (NiagaraSession)getSession(false);
      return session == null ? null : session.getUser();
    }

    public String getRemoteUser()
    {
      BUser user = (BUser)getUserPrincipal();
      return user == null ? null : user.getUsername();
    }
  }

  static final String ORIGIN_URI = "originURI";
}
