/*
 * Drives the prelogin, login and j_security_check pages of a test station over HTTP, following
 * Location headers and reading Set-Cookie values. origin creates a session whose first requested
 * page is /ord/spy:/, which a successful login later redirects back to. sso swaps the
 * AuthenticationService for one built from property lines. keep saves the original service and
 * restore puts it back around every test, so SSO settings never leak between tests.
 */
package com.tridium.web.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tridium.authn.BAuthenticationService;
import com.tridium.web.TestStation;
import com.tridium.web.TestStation.Client;
import java.io.File;
import java.io.StringReader;
import java.net.http.HttpResponse;
import java.util.Properties;
import javax.baja.naming.BOrd;
import javax.baja.sys.BValue;
import javax.baja.web.BWebService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Prelogin, login, single sign-on and the login resources, over HTTP. */
public class LoginTest
{
  /**
   * Every test SSO scheme redirects here; Location is compared with it exactly.
   */
  static final String OKTA = "https://sso.test/okta";

  /**
   * Gives an empty string when no Location header is sent, so endsWith checks fail instead of
   * throwing.
   */
  static String loc(HttpResponse<?> r) { return r.headers().firstValue("Location").orElse(""); }

  /**
   * Joins every Set-Cookie header with newlines so one contains call can search all of them.
   */
  static String cookies(HttpResponse<?> r) { return String.join("\n", r.headers().allValues("Set-Cookie")); }

  /** A browser whose session remembers /ord/spy:/ as the page first asked for. */
  static Client origin() throws Exception
  {
    Client c = TestStation.client();
    // Asking for a protected page without a login records that page as the session's origin.
    c.get("/ord/spy:/");
    return c;
  }

  /** Replaces the authentication service by one made from these station.properties lines. */
  static void sso(String... lines) throws Exception
  {
    Properties p = new Properties();
    // Properties.load parses the key=value lines exactly as a properties file would.
    p.load(new StringReader(String.join("\n", lines)));
    TestStation.services().add("AuthenticationService", new BAuthenticationService(p));
  }

  @Before
  public void keep() throws Exception
  {
    service = TestStation.services().get("AuthenticationService");
  }

  @After
  public void restore() throws Exception
  {
    TestStation.services().add("AuthenticationService", service);
  }

  private BValue service;

  @Test
  public void preloginKeepsTheNameInSessionAndCookie() throws Exception
  {
    Client c = TestStation.client();
    HttpResponse<String> r = c.get("/prelogin");
    assertEquals(200, r.statusCode());
    assertTrue(r.body(), r.body().contains("action='/prelogin'") && r.body().contains("name='j_username'"));
    // an empty name leads to /login and from there back to prelogin
    assertTrue(loc(c.form("/prelogin", "j_username", "")).endsWith("/login"));
    assertTrue(loc(c.get("/login")).endsWith("/prelogin"));

    r = c.form("/prelogin", "j_username", "guest");
    assertTrue(loc(r).endsWith("/login"));
    // A named prelogin sets the niagara_userid cookie, and from then on prelogin forwards straight
    // to login.
    assertTrue(cookies(r).contains("niagara_userid=guest;"));
    assertTrue(loc(c.get("/prelogin")).endsWith("/login"));
    // clear=true expires the cookie with an empty value and Max-Age=0, and prelogin shows its form
    // again.
    r = c.get("/prelogin?clear=true");
    assertTrue(loc(r).endsWith("/prelogin"));
    assertTrue(cookies(r), cookies(r).contains("niagara_userid=;") && cookies(r).contains("Max-Age=0"));
    assertEquals(200, c.get("/prelogin").statusCode());

    c.form("/prelogin", "j_username", "guest");
    BWebService ws = TestStation.webService();
    // With the cookie option off, the name lives only in the session: the cookie is cleared, yet
    // the login form is still prefilled with it.
    ws.setRememberUserIdCookie(false);
    try
    {
      r = c.form("/prelogin", "j_username", "hans");
      assertTrue(cookies(r), cookies(r).contains("niagara_userid=;") && !cookies(r).contains("hans"));
      assertTrue(c.get("/login").body().contains("value='hans'"));
    }
    finally
    {
      ws.setRememberUserIdCookie(true);
    }
  }

  @Test
  public void loginAsksThePasswordAndReachesThePageFirstAskedFor() throws Exception
  {
    Client c = origin();
    // The query string is carried over to the prelogin redirect.
    assertTrue(loc(c.get("/login?a=1")).endsWith("/prelogin?a=1"));
    c.form("/prelogin", "j_username", "admin");
    HttpResponse<String> r = c.get("/login");
    assertEquals(200, r.statusCode());
    assertTrue(r.body(), r.body().contains("<p class='user'>admin ") && r.body().contains("action='/j_security_check'") &&
      r.body().contains("name='j_password'"));

    r = c.form("/j_security_check", "j_username", "admin", "j_password", "wrong");
    // A wrong password lands on login?auth=fail with an error message; the right one returns to
    // the origin page.
    assertTrue(loc(r).endsWith("/login?auth=fail"));
    assertTrue(c.get("/login?auth=fail").body().contains("Invalid username or password."));
    r = c.form("/j_security_check", "j_username", "admin", "j_password", "pw");
    assertTrue(loc(r), loc(r).endsWith("/ord/spy:/"));
    assertEquals(200, c.get("/ord/spy:/").statusCode());
  }

  @Test
  public void autoSsoGoesToTheOneSchemeUnlessSuppressed() throws Exception
  {
    // With one scheme and autoAttempt, login goes straight to the SSO URL, but a failed attempt
    // (auth=fail) falls back to prelogin.
    sso("sso.okta.redirect=" + OKTA, "sso.autoAttempt=true", "sso.ignoreAutoIfUserCookie=true");
    Client c = origin();
    assertEquals(OKTA, loc(c.get("/login")));
    assertTrue(loc(c.get("/login?auth=fail")).endsWith("/prelogin?auth=fail"));
    // no origin counts as a login page
    assertTrue(loc(TestStation.client().get("/login")).endsWith("/prelogin"));
    // a username cookie, with ignoreAutoIfUserCookie
    Client u = origin();
    u.form("/prelogin", "j_username", "admin");
    // The username cookie plus ignoreAutoIfUserCookie shows the password page instead of
    // redirecting.
    assertEquals(200, u.get("/login").statusCode());

    // Two schemes with autoAttempt leave no single target, so login answers 500 with no redirect.
    sso("sso.a.redirect=" + OKTA, "sso.b.redirect=" + OKTA, "sso.autoAttempt=true");
    HttpResponse<String> r = c.get("/login");
    assertEquals(500, r.statusCode());
    assertEquals("", loc(r));
  }

  @Test
  public void ssoButtonAndRememberedScheme() throws Exception
  {
    sso("sso.okta.redirect=" + OKTA, "sso.rememberDomain=example.test");
    Client c = origin();
    assertTrue(c.get("/prelogin").body().contains("name='ssoLogin' value='okta'"));
    // The remember option stores the chosen scheme in a cookie scoped to the configured
    // rememberDomain.
    HttpResponse<String> r = c.form("/prelogin", "ssoLogin", "okta", "ssoRememberOption", "true");
    assertEquals(OKTA, loc(r));
    assertTrue(cookies(r), cookies(r).contains("niagara_sso_scheme=okta;") && cookies(r).contains("Domain=example.test"));
    String remembered = "niagara_sso_scheme=okta";
    // Choosing a scheme again while the cookie is sent, without the remember option, clears the
    // cookie for the same domain.
    r = c.send("POST", "/login", "ssoLogin=okta", "Content-Type", "application/x-www-form-urlencoded", "Cookie", remembered);
    assertEquals(OKTA, loc(r));
    assertTrue(cookies(r), cookies(r).contains("niagara_sso_scheme=;") && cookies(r).contains("Domain=example.test"));

    // The remembered cookie alone redirects both prelogin and login to the scheme, except after a
    // failure (auth=fail), where the page is shown.
    assertEquals(OKTA, loc(c.get("/prelogin", "Cookie", remembered)));
    c.form("/prelogin", "j_username", "admin");
    assertEquals(OKTA, loc(c.get("/login", "Cookie", remembered)));
    assertEquals(200, c.get("/login?auth=fail", "Cookie", remembered).statusCode());
    // a remembered name the service cannot look up
    assertTrue(loc(c.get("/login", "Cookie", "niagara_sso_scheme=a-b")).endsWith("/login?auth=fail"));
    assertTrue(c.get("/login?auth=fail").body().contains("Invalid authentication scheme."));

    Client d = origin();
    // An unknown scheme sent from prelogin returns there with a "Sign in failed." message.
    assertTrue(loc(d.form("/prelogin", "ssoLogin", "nope")).endsWith("/prelogin"));
    assertTrue(d.get("/prelogin").body().contains("Sign in failed."));
  }

  @Test
  public void loginResourcesAndWhatIsRefused() throws Exception
  {
    Client c = TestStation.client();
    HttpResponse<String> r = c.get("/login/logo");
    assertEquals(200, r.statusCode());
    assertEquals("image/png", r.headers().firstValue("Content-Type").get());
    assertTrue(c.get("/login/loginCss").body().contains("{"));
    assertEquals("the eula", c.get("/login/eula").body());
    // Third-party licences are refused, while the eula is served.
    assertEquals(403, c.get("/login/thirdPartyLicenses").statusCode());
    r = c.get("/login/core/login.css");
    assertEquals(200, r.statusCode());
    assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/css"));
    assertEquals(200, c.get("/login/login.css").statusCode());
    // A directory, a missing file, favicon.ico and an ord smuggled in through an encoded pipe are
    // all refused with 403.
    for (String p : new String[] { "core/", "core/none.css", "favicon.ico", "login.css%7Cfile:%5Ehello.txt" })
      assertEquals(p, 403, c.get("/login/" + p).statusCode());

    BWebService ws = TestStation.webService();
    BValue css = ws.get("loginCss");
    // Pointing loginCss at a directory makes the resource 403; the old value is put back in
    // finally.
    new File(TestStation.home(), "d.css").mkdir();
    ws.set(BWebService.loginCss, BOrd.make("file:^d.css"));
    try
    {
      assertEquals(403, c.get("/login/loginCss").statusCode());
    }
    finally
    {
      ws.set(BWebService.loginCss, css);
    }
  }
}
