/*
 * Checks over real HTTP that the shared test station answers: a browser without a session is sent
 * to the login page, while a logged-in admin gets the spy page, which names the station.
 */
package com.tridium.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import org.junit.Test;

/** The started station answers over HTTP, and protected paths lead to the login. */
public class StationStartTest
{
  @Test
  public void startedStationAnswersAndSendsStrangersToLogin() throws Exception
  {
    HttpResponse<String> r = TestStation.client().get("/ord/spy:/");
    // The test client never follows redirects, so the 302 and its Location header are seen as
    // sent.
    assertEquals(302, r.statusCode());
    assertTrue(r.headers().firstValue("Location").get().endsWith("/login"));

    TestStation.Client admin = TestStation.login("admin");
    r = admin.get("/ord/spy:/");
    assertEquals(200, r.statusCode());
    assertTrue(r.body(), r.body().contains("testStation"));
  }
}
