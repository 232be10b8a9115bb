/*
 * Drives the station's /rpc servlet as a signed-in user. A single call puts the method name and
 * the ord in the path and takes its arguments as a JSON array body, answering {"value": result}. A
 * batch posts an array of {ord, methodName, args} objects to /rpc and receives a bare array of
 * results in the same order. Failures and refused calls return status 500 with fixed texts and no
 * details.
 */
package javax.baja.web.servlets;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import java.net.http.HttpResponse;
import javax.baja.web.BWebService;
import org.junit.Test;

/** Remote procedure calls on station objects. */
public class NiagaraRpcServletTest
{
  /**
   * This slot ord of the station's web service is the target of every call here.
   */
  static final String WS = "slot:/Services/WebService";

  @Test
  public void callsTheMethodOfTheOrdAndBatches() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    HttpResponse<String> r = admin.send("POST", "/rpc/getName/" + WS, null);
    assertEquals("{\"value\":\"WebService\"}", r.body());
    // These headers are checked so that RPC answers are never cached.
    assertEquals("no-store", r.headers().firstValue("Cache-Control").get());
    assertEquals("-1", r.headers().firstValue("Expires").get());

    BWebService ws = TestStation.webService();
    try
    {
      // A void setter answers a null value, and its effect is then read back from the service
      // object.
      assertEquals("{\"value\":null}", admin.send("POST", "/rpc/setShowStackTrace/" + WS, "[true]").body());
      assertTrue(ws.getShowStackTrace());
      r = admin.send("POST", "/rpc", "[{ord:'" + WS + "',methodName:'setShowStackTrace',args:[false]}," +
        "{ord:'" + WS + "',methodName:'getShowStackTrace'}]");
      // Batch entries run in order, so the getter sees the false set by the entry before it, and
      // each result appears unwrapped.
      assertEquals("[null,false]", r.body());
    }
    finally
    {
      // This is restored in finally because the station's web service stays in place for later
      // tests.
      ws.setShowStackTrace(false);
    }
  }

  @Test
  public void badPathsFailuresAndDeniedCallsGetNoDetails() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    // A path that names a method but no ord is rejected with 400.
    assertEquals(400, admin.send("POST", "/rpc/getName", null).statusCode());
    // the licence manager refuses the feature: the call fails
    HttpResponse<String> r = admin.send("POST", "/rpc/getLicenseFeature/" + WS, null);
    assertEquals(500, r.statusCode());
    assertEquals("The request could not be completed.", r.body());
    r = admin.send("POST", "/rpc", "[{ord:'" + WS + "',methodName:'getLicenseFeature'}]");
    assertEquals(500, r.statusCode());
    // a reader may not invoke
    r = TestStation.login("guest").send("POST", "/rpc/getName/" + WS, null);
    // A guest is refused with the same 500 status as a failed call, and only the body text tells
    // the two apart.
    assertEquals(500, r.statusCode());
    assertEquals("The call is not permitted.", r.body());
  }
}
