/*
 * Asks /views/<ord> for its views with JSON Accept headers and checks the entries built for the
 * ord's file views per user. Any Accept type other than the two JSON types shown answers 406.
 */
package com.tridium.web.servlets;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The JSON list of an ord's views, and the Accept headers it is refused for. */
public class ViewAllOrdServletTest
{
  @Test
  public void listsTheViewsWithDefaultAndServletFlags() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    // The view part of the requested ord is dropped: ord holds only the file ord, and each entry
    // carries its own encoded uri and plain ord.
    JSONObject o = new JSONObject(admin.get("/views/file:%5Ehello.txt%7Cview:web:FileUploadView", "Accept", "application/json").body());
    assertEquals("file:^hello.txt", o.getString("ord"));
    JSONArray list = o.getJSONArray("list");
    assertEquals(2, list.length());
    JSONObject down = list.getJSONObject(0), up = list.getJSONObject(1);
    assertEquals("File Download", down.getString("displayName"));
    assertEquals("web", down.getString("moduleName"));
    assertEquals("FileDownloadView", down.getString("typeName"));
    assertEquals("/ord/file:%5Ehello.txt%7Cview:web:FileDownloadView", down.getString("uri"));
    assertEquals("file:^hello.txt|view:web:FileDownloadView", down.getString("ord"));
    assertTrue(down.getString("icon").startsWith("/module/"));
    // sv is set on the download view; def marks the default view and is absent, not false, on the
    // others.
    assertTrue(down.getBoolean("sv") && !down.has("def") && up.getBoolean("def"));

    // The vendor v1 media type is also accepted; guest sees only one view, which is then the
    // default.
    o = new JSONObject(TestStation.login("guest").get("/views/file:%5Ehello.txt", "Accept", "application/vnd.baja.views.v1+json").body());
    assertEquals(1, o.getJSONArray("list").length());
    assertTrue(o.getJSONArray("list").getJSONObject(0).getBoolean("def"));
  }

  @Test
  public void otherAcceptHeadersAreNotAcceptable() throws Exception
  {
    TestStation.Client admin = TestStation.login("admin");
    for (String accept : new String[] {"text/html", "application/vnd.baja.views.v2+json", "application/vnd.baja.rpc.v1+json"})
      assertEquals(accept, 406, admin.get("/views/spy:/", "Accept", accept).statusCode());
  }
}
