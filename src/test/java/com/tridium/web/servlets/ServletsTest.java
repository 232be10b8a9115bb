/*
 * Checks robots.txt, the favicon served by a case-insensitive path or from a configured file, the
 * session servlet that reports and resets the remaining time, and the error page that hides stack
 * traces. Tests restart the station with different WebService settings, and restore restarts it
 * with the defaults afterwards. fake returns a nested fake ServletContext and a throwaway
 * PrintWriter, so a servlet can run its init and handlers without a container while every call is
 * recorded.
 */
package com.tridium.web.servlets;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import com.tridium.web.filters.FiltersTest.BProbe;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.baja.util.BTypeSpec;
import javax.baja.web.BWebService;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.AfterClass;
import org.junit.Test;

/** Robots.txt, favicon, session time-out, error page. */
public class ServletsTest
{
  @AfterClass
  public static void restore() throws Exception
  {
    TestStation.start();
  }

  @Test
  public void robotsAndFavicon() throws Exception
  {
    TestStation.start();
    TestStation.Client c = TestStation.client();
    assertEquals("User-agent: *\nDisallow: /\n", c.get("/robots.txt").body());
    byte[] icon = getClass().getResourceAsStream("/com/tridium/web/rc/favicon.ico").readAllBytes();
    assertArrayEquals(icon, c.bytes("GET", "/favicon.ico").body());
    // The favicon path matches regardless of letter case.
    assertArrayEquals(icon, c.bytes("GET", "/FavIcon.ICO").body());

    Files.write(new File(TestStation.home(), "icon.png").toPath(), new byte[] { 1, 2, 3 });
    TestStation.start("WebService.favicon=file:^icon.png");
    HttpResponse<byte[]> r = TestStation.client().bytes("GET", "/favicon.ico");
    assertEquals("image/png", r.headers().firstValue("Content-Type").get());
    assertArrayEquals(new byte[] { 1, 2, 3 }, r.body());
    // not an image: refused at init
    TestStation.start("WebService.favicon=file:^hello.txt");
    r = TestStation.client().bytes("GET", "/favicon.ico");
    assertEquals(200, r.statusCode());
    // A non-image favicon file still answers 200, but with an empty body.
    assertEquals(0, r.body().length);
  }

  @Test
  public void sessionTimeRemainingAndReset() throws Exception
  {
    TestStation.Client c = TestStation.login("guest");
    // Times are milliseconds within 2000 of the expected value: a full 30 minutes is 1800000,
    // offset=60000 subtracts one minute to give 1740000, and an unparseable offset resets to the
    // full time.
    assertEquals(1800000, Long.parseLong(c.get("/session").body()), 2000);
    assertEquals(1740000, Long.parseLong(c.send("POST", "/session?offset=60000", null).body()), 2000);
    assertEquals(1800000, Long.parseLong(c.send("POST", "/session?offset=x", null).body()), 2000);

    // no session (the sign-in filter lets none through): 500
    List<String> calls = new ArrayList<>();
    SessionTimeoutServlet s = new SessionTimeoutServlet();
    s.init(fake(ServletConfig.class, calls));
    s.doGet(fake(HttpServletRequest.class, calls), fake(HttpServletResponse.class, calls));
    s.doPost(fake(HttpServletRequest.class, calls), fake(HttpServletResponse.class, calls));
    // GET and POST each call sendError(500) once when no session is present.
    assertEquals(2, calls.stream().filter("sendError[500]"::equals).count());
  }

  static <T> T fake(Class<T> c, List<String> calls)
  {
    return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> {
      calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
      Class<?> t = m.getReturnType();
      // A ServletContext return gets another recording fake, a PrintWriter gets one that discards
      // its output, and every other call returns null.
      return t == ServletContext.class ? fake(t, calls) : t == PrintWriter.class ? new PrintWriter(new StringWriter()) : null;
    }));
  }

  @Test
  public void errorPageShowsTraceOnlyWhenAllowedToUsersWithoutSecurityCause() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    admin.get("/prelogin?clear=true");
    BWebService ws = TestStation.webService();
    // The login template is set to BProbe, which throws whatever BProbe.fail holds, so every
    // /prelogin request fails.
    ws.setLoginTemplate(BTypeSpec.make(BProbe.TYPE.getTypeSpec()));
    BProbe.fail = new IllegalStateException("<b>boom");
    String fixed = "HTTP ERROR: 500\nThe web server could not complete the request.";
    try
    {
      assertEquals(fixed, admin.get("/prelogin").body());
      ws.setShowStackTrace(true);
      HttpResponse<String> r = admin.get("/prelogin");
      assertEquals(500, r.statusCode());
      // With showStackTrace on, admin gets the trace with its message HTML-escaped.
      assertTrue(r.body(), r.body().startsWith("HTTP ERROR: 500\njava.lang.IllegalStateException: &lt;b&gt;boom\n\tat "));
      // A client without a login still gets only the fixed text.
      assertEquals(fixed, TestStation.client().get("/prelogin").body());
      BProbe.fail = new RuntimeException(new SecurityException("boom"));
      // A security exception anywhere in the cause chain also hides the trace.
      assertEquals(fixed, admin.get("/prelogin").body());
    }
    finally
    {
      BProbe.fail = null;
      ws.setShowStackTrace(false);
      ws.setLoginTemplate(BTypeSpec.NULL);
    }
  }
}
