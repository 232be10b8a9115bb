package com.tridium.web;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.PrivilegedActionException;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.Lexicon;
import javax.baja.web.BIWebProfile;
import javax.baja.web.hx.BIHxProfile;
import javax.baja.web.mobile.BIMobileWebProfile;
import javax.baja.web.mobile.BIMobileWebView;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;

/**
 * Helpers shared by the web module's filters and servlets.
 */
public final class WebUtil
{
  private WebUtil()
  {
  }

////////////////////////////////////////////////////////////////
// Errors
////////////////////////////////////////////////////////////////

  /**
   * Sends the status with a message safe to show: the localized text of a
   * LocalizableRuntimeException, else a generic text; never the exception's own message or trace.
   */
  public static void sendSafeErrorToUser(HttpServletResponse resp, int status, Throwable t, Context cx)
    throws IOException
  {
    String msg = t instanceof LocalizableRuntimeException ?
      ((LocalizableRuntimeException)t).getLocalizedMessage(cx) :
      Lexicon.make("web", cx).get("web.error.generic");
    // Written as the body rather than through sendError, so no error page replaces the message.
    resp.setStatus(status);
    resp.setContentType("text/html; charset=utf-8");
    resp.getWriter().write(Encode.forHtml(msg));
  }

  /**
   * Rethrows the cause of a privileged action's failure (unwrapping nested ones) as the
   * IOException, ServletException or RuntimeException it is, else wrapped in a ServletException.
   */
  public static void handleServletPrivilegedException(PrivilegedActionException e)
    throws IOException, ServletException
  {
    Throwable cause = e.getCause();
    while (cause instanceof PrivilegedActionException) cause = cause.getCause();
    if (cause instanceof IOException) throw (IOException)cause;
    if (cause instanceof ServletException) throw (ServletException)cause;
    if (cause instanceof RuntimeException) throw (RuntimeException)cause;
    throw new ServletException(cause);
  }

////////////////////////////////////////////////////////////////
// URIs
////////////////////////////////////////////////////////////////

  /**
   * The prefix and the ord as one URI path, with the characters a path may not hold quoted,
   * e.g. "/ord/" and "slot:/a b" give "/ord/slot:/a%20b". The ord is taken as it is (callers
   * pass session-relative ords), so nothing of the base target is needed.
   */
  public static String toUri(OrdTarget base, String prefix, BOrd ord)
    throws URISyntaxException
  {
    return WebSnoopHtmlWriter.encode(prefix + ord);
  }

////////////////////////////////////////////////////////////////
// ProfileFilter
////////////////////////////////////////////////////////////////

  /**
   * Keeps the agents the web profile can show: all without a profile or with an Hx profile, only
   * mobile views with a mobile profile.
   */
  public static final class ProfileFilter
    extends AgentFilter
  {
    public ProfileFilter(BIWebProfile profile, BObject target)
    {
      this.profile = profile;
    }

    public boolean include(AgentInfo agent)
    {
      if (profile == null || profile instanceof BIHxProfile) return true;
      return !(profile instanceof BIMobileWebProfile) || agent.getAgentType().is(BIMobileWebView.TYPE);
    }

    private final BIWebProfile profile;
  }
}
