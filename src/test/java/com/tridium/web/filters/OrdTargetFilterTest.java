/*
 * As logged-in users over HTTP, checks the status codes the /ord chain gives bad, forbidden and
 * missing ords. It also checks the redirect a web servlet component gives, carrying its view id
 * and parameters, and the redirect of a bare /ord to the user's home page.
 */
package com.tridium.web.filters;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import java.net.http.HttpResponse;
import javax.baja.sys.Sys;
import javax.baja.web.BWebServlet;
import org.junit.Test;

/** Bad ords, the web servlet redirect and the home page of the /ord chain. */
public class OrdTargetFilterTest
{
  @Test
  public void badOrdsAreRefused() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    // An ord with no scheme is malformed, so the answer is 400.
    assertEquals(400, admin.get("/ord/noScheme").statusCode());
    assertEquals(403, admin.get("/ord/sql:select").statusCode());
    // The sql scheme is refused with 403 even after a pipe behind a valid slot ord.
    assertEquals(403, admin.get("/ord/slot:/Services%7Csql:select").statusCode());
    assertEquals(404, admin.get("/ord/slot:/missing").statusCode());
    // nobody has no permissions at all, so the existing Services slot gives 403 with the
    // access-denied text.
    HttpResponse<String> r = TestStation.login("nobody").get("/ord/slot:/Services");
    assertEquals(403, r.statusCode());
    assertTrue(r.body(), r.body().contains("Access denied."));
  }

  @Test
  public void webServletRedirectsWithViewIdAndParameters() throws Exception
  {
    Sys.getStation().add("servlet5", new BTestServlet());
    TestStation.Client admin = TestStation.login("admin");
    assertEquals("/test5", location(admin.get("/ord/slot:/servlet5")));
    // The view id and the view params become the query: ';' separates params, a space becomes '+',
    // and '&' stays encoded as %26.
    assertEquals("/test5?viewid=web%3AView&a=1&b+c=d%26e",
      location(admin.get("/ord/slot:/servlet5%7Cview:web:View?a=1;b%20c=d%26e")));
    // An empty view id leaves out the viewid parameter and keeps only the params.
    assertEquals("/test5?a=1", location(admin.get("/ord/slot:/servlet5%7Cview:?a=1")));
  }

  @Test
  public void ordAloneRedirectsGetsToTheHomePage() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    // The admin's home page comes from TestStation's station.properties, with or without the
    // trailing slash.
    assertEquals("/ord/spy:/webFileCache", location(admin.get("/ord")));
    assertEquals("/ord/spy:/webFileCache", location(admin.get("/ord/")));
    // Only GET is redirected; a POST to /ord gives 400, and so does guest, who has no home page.
    assertEquals(400, admin.form("/ord").statusCode());
    assertEquals(400, TestStation.login("guest").get("/ord").statusCode());
  }

  private static String location(HttpResponse<String> r)
  {
    assertEquals(302, r.statusCode());
    // Strips the scheme, host and port so the test compares paths only.
    return r.headers().firstValue("Location").get().replaceFirst("^http://[^/]+", "");
  }

  public static final class BTestServlet extends BWebServlet
  {
    public String getServletName() { return "test5"; }
  }
}
