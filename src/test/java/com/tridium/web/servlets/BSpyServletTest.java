/*
 * Checks that the spy web file cache page shows its breadcrumbs and links to a script and a
 * stylesheet, lists a module file once that file has been fetched, and empties the cache only
 * through the Clear link it renders itself. Both tests log in as admin through TestStation. They
 * pull each next URL out of the previous response's HTML with find, so every step depends on
 * markup the step before it produced.
 */
package com.tridium.web.servlets;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The spy pages, and the web file cache page of FileCacheFilter with its Clear link. */
public class BSpyServletTest
{
  @Test
  public void indexShowsBreadcrumbsStationAndLoadsItsScriptAndStylesheet() throws Exception
  {
    TestStation.Client c = TestStation.login("admin");
    String page = c.get("/ord/spy:/webFileCache").body();
    assertTrue(page, page.contains("<a href='/ord/spy:/'>Index</a> | <a href='/ord/spy:/webFileCache'>webFileCache</a>"));
    assertTrue(page, page.contains("testStation [") && page.contains("href='/ord/spy:/webFileCache/module'"));
    // Pairs of link suffix and expected Content-Type fragment; the loop steps by 2 so files[i]
    // picks the link and files[i + 1] checks its header, e.g. the ".js" link must come back with a
    // type containing "javascript".
    String[] files = {".js", "javascript", ".css", "text/css"};
    for (int i = 0; i < files.length; i += 2)
    {
      HttpResponse<String> r = c.get(find(page, "(?:src|href)='(/module/[^']+)'", files[i]));
      assertEquals(200, r.statusCode());
      assertTrue(r.headers().firstValue("Content-Type").get().contains(files[i + 1]));
    }
  }

  @Test
  public void cachePageListsFilesAndClearsOnlyWithTheToken() throws Exception
  {
    TestStation.Client c = TestStation.login("admin");
    String js = "/module/web/rc/util/activityMonitor.js";
    assertEquals(200, c.get(js).statusCode());
    String page = c.get("/ord/spy:/webFileCache/module").body();
    String row = "<td>" + js + "</td>";
    assertTrue(page, page.contains(row));
    // Guessed clear paths that lack the token carried by the page's own link answer 404, and the
    // next line proves the cached row is still listed afterwards.
    for (String name : new String[] {"clear", "clear$0"})
      assertEquals(404, c.get("/ord/spy:/webFileCache/module/" + name).statusCode());
    assertTrue(c.get("/ord/spy:/webFileCache/module").body().contains(row));

    // An empty text matches any link, so this follows the first href whose anchor text starts with
    // Clear.
    String cleared = c.get(find(page, "href='([^']+)'>Clear<", "")).body();
    assertTrue(cleared, cleared.contains("Web File Cache Clear Complete"));
    page = c.get(find(cleared, "href='([^']+)'>return to", "")).body();
    assertTrue(page, page.contains("Heap Memory File Cache") && !page.contains(row));
  }

  /** The first group of the first match that contains the text. */
  private static String find(String page, String regex, String text)
  {
    Matcher m = Pattern.compile(regex).matcher(page);
    while (m.find()) if (m.group(1).contains(text)) return m.group(1);
    throw new AssertionError(regex + " not in " + page);
  }
}
