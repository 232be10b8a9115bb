/*
 * Writes the HTML login page, choosing the step by servlet path: "/prelogin" gets a user-name form
 * that posts back to /prelogin, and any other path gets a password form that posts to
 * /j_security_check. Both steps first show the message from getFailure, then one form per single
 * sign-on scheme of the authentication service, then the legal links. All text comes from the
 * "web" lexicon in the request's locale, and every inserted value is HTML-encoded. resourceToOrd
 * maps resource names under defaultWebRc.
 */
package com.tridium.web;

import com.tridium.authn.BAuthenticationService;
import com.tridium.authn.LoginFailureCause;
import com.tridium.web.servlets.LoginSupport;

import java.io.IOException;
import java.io.PrintWriter;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.naming.BOrd;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.web.BLoginTemplate;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.owasp.encoder.Encode;

/**
 * The login template used when the web service names none. On /prelogin it asks for the user
 * name, on /login for the password of the remembered name; both offer a button per single
 * sign-on scheme and show why the last attempt failed.
 */
public final class BDefaultLoginTemplate
  extends BLoginTemplate
{
  private BDefaultLoginTemplate()
  {
  }

  /**
   * write keeps all its state in locals, so this one instance serves every request.
   */
  public static final BDefaultLoginTemplate INSTANCE = new BDefaultLoginTemplate();

////////////////////////////////////////////////////////////////
// BLoginTemplate
////////////////////////////////////////////////////////////////

  public void write(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    // The lexicon follows the browser's locale, e.g. a request locale of Canadian French gives the
    // tag "fr-CA".
    Lexicon lex = Lexicon.make("web", new BasicContext(null, req.getLocale().toLanguageTag()));
    String page = req.getServletPath();
    boolean prelogin = page.equals("/prelogin");
    // getSession() creates a session when there is none, so the attribute reads below always have
    // a session to read.
    HttpSession session = req.getSession();
    PrintWriter out = resp.getWriter();

    out.println("<!DOCTYPE html>");
    out.println("<html><head><meta charset='utf-8'><title>" + Encode.forHtml(lex.get("login.title")) + "</title>");
    out.println("<link rel='stylesheet' href='/login/core/login.css'>");
    out.println("<link rel='stylesheet' href='/login/loginCss'>");
    out.println("</head><body><div class='login'>");
    out.println("<img class='logo' src='/login/logo' alt=''>");

    // The failure message goes above the forms so it shows on both steps.
    String failure = getFailure(req, session, lex);
    if (failure != null) out.println("<p class='error'>" + Encode.forHtml(failure) + "</p>");

    if (prelogin)
    {
      out.println("<form method='post' action='/prelogin'>");
      out.println("<label for='j_username'>" + Encode.forHtml(lex.get("login.username")) + "</label>");
      out.println("<input type='text' id='j_username' name='j_username' autofocus>");
      out.println("<button type='submit'>" + Encode.forHtml(lex.get("login.next")) + "</button>");
    }
    else
    {
      String username = (String)session.getAttribute(LoginSupport.USERNAME_ATTR);
      // An absent remembered name is shown and posted as an empty string.
      if (username == null) username = "";
      out.println("<p class='user'>" + Encode.forHtml(username) +
        " <a href='/prelogin?clear=true'>" + Encode.forHtml(lex.get("login.changeUser")) + "</a></p>");
      out.println("<form method='post' action='/j_security_check'>");
      // The password form carries the name in a hidden field because this step does not ask for it
      // again.
      out.println("<input type='hidden' name='j_username' value='" + Encode.forHtmlAttribute(username) + "'>");
      out.println("<label for='j_password'>" + Encode.forHtml(lex.get("login.password")) + "</label>");
      out.println("<input type='password' id='j_password' name='j_password' autofocus>");
      out.println("<button type='submit'>" + Encode.forHtml(lex.get("login.submit")) + "</button>");
    }
    out.println("</form>");

    BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
    for (BAuthenticationScheme scheme : service.getSupportedSchemes())
    {
      // Only single sign-on schemes get a button; the other supported schemes are skipped.
      if (!(scheme instanceof BSSOAuthenticationScheme)) continue;
      String name = scheme.getSchemeName();
      // Each sign-on form posts back to the current path, so the choice is handled by the same
      // step that showed it; the path comes from the request and is encoded.
      out.println("<form class='sso' method='post' action='" + Encode.forHtmlAttribute(page) + "'>");
      // The hidden field tells the receiving step which scheme was chosen.
      out.println("<input type='hidden' name='" + LoginSupport.SSO_LOGIN_ATTR + "' value='" + Encode.forHtmlAttribute(name) + "'>");
      out.println("<button type='submit'>" + Encode.forHtml(lex.getText("login.sso", name)) + "</button>");
      out.println("<label><input type='checkbox' name='ssoRememberOption' value='true'> " +
        Encode.forHtml(lex.get("login.sso.remember")) + "</label>");
      out.println("</form>");
    }

    out.println("<p class='legal'><a href='/login/eula'>" + Encode.forHtml(lex.get("login.eula")) + "</a> " +
      "<a href='/login/thirdPartyLicenses'>" + Encode.forHtml(lex.get("login.thirdPartyLicenses")) + "</a></p>");
    out.println("</div></body></html>");
    out.flush();
  }

  /**
   * "css/main.css" is module://web/com/tridium/web/rc/css/main.css.
   */
  public BOrd resourceToOrd(String resName)
  {
    // A slash is inserted only when the name lacks one, so "css/main.css" and "/css/main.css" both
    // give defaultWebRc + "/css/main.css".
    return BOrd.make(defaultWebRc + (resName.startsWith("/") ? "" : "/") + resName);
  }

  /**
   * The text of the session's failure cause, else a generic one after a failed attempt, else null.
   */
  private static String getFailure(HttpServletRequest req, HttpSession session, Lexicon lex)
  {
    Object cause = session.getAttribute(LoginSupport.LOGIN_FAILURE_CAUSE_ATTR);
    // A cause stored in the session wins over the query-string marker.
    if (cause instanceof LoginFailureCause) return lex.get(((LoginFailureCause)cause).getLexiconKey());
    String query = req.getQueryString();
    // The marker may sit anywhere in the query, e.g. "x=1&auth=fail" gives the generic text; with
    // neither a cause nor the marker the result is null and no error paragraph is written.
    return query != null && query.contains("auth=fail") ? lex.get(LoginFailureCause.GENERIC.getLexiconKey()) : null;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDefaultLoginTemplate.class);
}
