/*
 * Checks the security headers a response carries: x-frame-options as the web service's setting
 * changes, and HSTS with a Secure user cookie when the request says it came over https. A probe
 * login template, set as the service's login template, echoes what a request brings: its locales,
 * the context language, the username facet and the subject's principal. This shows how the user's
 * language and the Accept-Language header combine. The subject filter is also run alone on a fake
 * request.
 */
package com.tridium.web.filters;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import java.net.http.HttpResponse;
import java.security.AccessController;
import java.util.Collections;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.web.BLoginTemplate;
import javax.baja.web.BWebService;
import javax.baja.web.BXFrameOptionsEnum;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/** Security headers, the request's locale, its context and subject. */
public class FiltersTest
{
  @Test
  public void frameOptionsHstsAndSecureCookies() throws Exception
  {
    BWebService ws = TestStation.webService();
    TestStation.Client c = TestStation.client();
    try
    {
      HttpResponse<String> r = c.get("/robots.txt");
      // Over plain http the default is sameorigin, and no HSTS header is sent.
      assertEquals("sameorigin", r.headers().firstValue("x-frame-options").get());
      assertFalse(r.headers().firstValue("Strict-Transport-Security").isPresent());
      ws.setXFrameOptions(BXFrameOptionsEnum.deny);
      assertEquals("deny", c.get("/robots.txt").headers().firstValue("x-frame-options").get());
      ws.setXFrameOptions(BXFrameOptionsEnum.any);
      // The "any" setting drops the header altogether.
      assertFalse(c.get("/robots.txt").headers().firstValue("x-frame-options").isPresent());
    }
    finally
    {
      // The setting is restored because every test class in the run shares one station.
      ws.setXFrameOptions(BXFrameOptionsEnum.sameorigin);
    }
    String[] type = { "Content-Type", "application/x-www-form-urlencoded" };
    HttpResponse<String> r = c.send("POST", "/prelogin", "j_username=guest", type);
    assertFalse(userCookie(r).contains("Secure"));
    // The X-Forwarded-Proto header alone makes the request count as https: the cookie gets Secure
    // and HSTS carries 15552000 seconds, which is 180 days.
    r = c.send("POST", "/prelogin", "j_username=guest", type[0], type[1], "X-Forwarded-Proto", "https");
    assertTrue(userCookie(r).contains("Secure"));
    assertEquals("max-age=15552000", r.headers().firstValue("Strict-Transport-Security").get());
  }

  static String userCookie(HttpResponse<String> r)
  {
    // Picks the cookie that holds the user name sent to prelogin; get() fails the test when there
    // is none.
    return r.headers().allValues("Set-Cookie").stream().filter(s -> s.startsWith("niagara_userid=guest")).findFirst().get();
  }

  @Test
  public void localeContextAndSubjectOfTheRequest() throws Exception
  {
    TestStation.Client hans = TestStation.login("hans");
    TestStation.Client admin = TestStation.login("admin");
    BWebService ws = TestStation.webService();
    // Once the probe is the login template, a /prelogin body is the probe's output.
    ws.setLoginTemplate(BTypeSpec.make(BProbe.TYPE.getTypeSpec()));
    try
    {
      hans.get("/prelogin?clear=true");
      // hans has language de, so de comes first in the locales even though the browser sent en
      // first; the context language is de, and both the facet and the subject name hans.
      assertEquals("[de, en]|de|hans|hans", hans.get("/prelogin", "Accept-Language", "en, de").body());
      admin.get("/prelogin?clear=true");
      // admin has no language of his own, so the locales and the context language follow the
      // header, with fr first.
      assertEquals("[fr, en]|fr|admin|admin", admin.get("/prelogin", "Accept-Language", "fr, en").body());
      String lang = Sys.getLanguage();
      // A request without a session falls back to the system language and has no username or
      // subject; its locales are not checked.
      assertTrue(TestStation.client().get("/prelogin").body().endsWith("]|" + lang + "|null|null"));
    }
    finally
    {
      ws.setLoginTemplate(BTypeSpec.NULL);
    }
    boolean[] ran = { false };
    // Every call on the fake request returns a fake session whose own calls all return null.
    new AddSubjectFilter().doFilter(FilterLibraryTest.fake(HttpServletRequest.class, (m, a) ->
      FilterLibraryTest.fake(HttpSession.class, (n, b) -> null)), null, (q, r) -> ran[0] = true);
    assertTrue("a request without a station session goes on", ran[0]);
  }

  /** A login template of another module: shows what the request brings, or fails with fail. */
  public static final class BProbe extends BLoginTemplate
  {
    /**
     * When set, write throws it instead of echoing the request.
     */
    public static RuntimeException fail;

    public void write(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException
    {
      if (fail != null) throw fail;
      Context cx = (Context)req.getAttribute("niagara.context");
      Subject s = Subject.getSubject(AccessController.getContext());
      // The body is locales|language|username|principal, with "null" for a missing subject.
      resp.getWriter().print(Collections.list(req.getLocales()) + "|" + cx.getLanguage() + "|" +
        cx.getFacet("username") + "|" + (s == null ? null : s.getPrincipals().iterator().next()));
    }

    public BOrd resourceToOrd(String name) { return null; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BProbe.class);
  }
}
