/*
 * Checks that module files under /module/ are cached on a first GET, that gzipped copies are
 * cached and then served, and that system properties turn caching or gzip off. For these the
 * station is restarted with a comment line as extra config, which only makes the config differ.
 * Whether and when a path was read from the cache is told by scraping its last read time from the
 * cache's spy page. The filter's init and its rules for what it keeps are driven directly with
 * proxy fakes.
 */
package com.tridium.web.filters.cache;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import com.tridium.web.TestStation.Client;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.util.*;
import java.util.regex.*;
import java.util.zip.GZIPInputStream;
import javax.baja.naming.*;
import javax.servlet.*;
import javax.servlet.http.*;
import org.junit.*;

/** Module files over /module/*, kept in the heap cache and gzipped; the filter's rules. */
public class FileCacheFilterTest
{
  static final String CSS = "/module/web/rc/spy/spy.css";

  @AfterClass
  public static void down() throws Exception
  {
    // Puts the default station back so later test classes see the default config.
    TestStation.start();
  }

  @Test
  public void moduleFileIsCachedGzippedAndThenServedFromCache() throws Exception
  {
    // A config line that differs from the last one makes start() stop and restart the station.
    TestStation.start("# fresh cache");
    Client c = TestStation.login("admin");
    // The expected bytes are read from the classpath copy of the same resource.
    byte[] css = getClass().getResourceAsStream("/rc/spy/spy.css").readAllBytes();
    assertArrayEquals(css, c.bytes("GET", CSS).body());
    // A plain GET alone is enough to put the module file in the cache.
    assertNotNull(lastRead(c, CSS));
    String fresh = null;
    for (int i = 0; i < 2; i++)
    {
      HttpResponse<byte[]> r = c.bytes("GET", CSS, "Accept-Encoding", "gzip");
      assertEquals("gzip", r.headers().firstValue("Content-Encoding").get());
      assertTrue(r.headers().firstValue("Content-Type").get().startsWith("text/css"));
      assertArrayEquals(css, new GZIPInputStream(new ByteArrayInputStream(r.body())).readAllBytes());
      // The first gzip request stores the .gz entry; the second reads it back from the cache, so
      // its last read time must change.
      if (i == 0) fresh = lastRead(c, CSS + ".gz");
    }
    assertNotEquals(fresh, lastRead(c, CSS + ".gz"));
  }

  @Test
  public void systemPropertiesTurnCacheAndGzipOff() throws Exception
  {
    try
    {
      // With the global switch on, gzip is not applied even when asked, and nothing is cached.
      System.setProperty("web.filecache.disable", "true");
      TestStation.start("# cache off");
      Client c = TestStation.login("admin");
      assertFalse(c.get(CSS, "Accept-Encoding", "gzip").headers().firstValue("Content-Encoding").isPresent());
      assertNull(lastRead(c, CSS));
      System.setProperty("web.filecache.module.disable", "false");
      // The module cache is on but its gzip is off: the file is cached yet sent unencoded.
      System.setProperty("web.filecache.module.gzip.disable", "true");
      TestStation.start("# gzip off");
      c = TestStation.login("admin");
      assertFalse(c.get(CSS, "Accept-Encoding", "gzip").headers().firstValue("Content-Encoding").isPresent());
      assertNotNull(lastRead(c, CSS));
    }
    finally
    {
      // The empty suffix clears "web.filecache.disable" itself, so no property leaks into other
      // tests.
      for (String p : new String[]{"", ".module", ".module.gzip"}) System.clearProperty("web.filecache" + p + ".disable");
    }
  }

  @Test
  public void keepsOnlyFullAnswersOfMatchingPathsOfKnownCacheType() throws Exception
  {
    FileCacheFilter f = new FileCacheFilter();
    try
    {
      // An unknown cache type makes init throw ServletException; reaching fail() means it did not.
      f.init(fake(FilterConfig.class, "getFilterName", "t", "getInitParameter[cacheType]", "disk"));
      fail();
    }
    catch (ServletException e)
    {
    }
    // A heap cache that only keeps paths ending in .png.
    f.init(fake(FilterConfig.class, "getFilterName", "t", "getInitParameter[cacheType]", "heapMemory", "getInitParameter[pattern]", "\\.png$"));
    try
    {
      OrdTarget t = BOrd.make("module://web/rc/spy/spy.css").resolve(BLocalHost.INSTANCE, null);
      int[] status = {200, 404, 200};
      // The css path has status 200 but does not match the pattern, the first png has 404, and
      // only the last png, with status 200, should be kept.
      String[] paths = {"/a.css", "/a.png", "/a.png"};
      for (int i = 0; i < 3; i++)
      {
        int s = status[i];
        f.doFilter(fake(HttpServletRequest.class, "getMethod", "GET", "getAttribute[niagara.target]", t, "getPathInfo", paths[i], "getRequestURI", paths[i]),
          fake(HttpServletResponse.class, "getStatus", s, "getOutputStream", new ServletOutputStream()
          {
            public void write(int b) {}
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) {}
          }), (q, r) -> r.getOutputStream().close());
        // The message is the path and status, such as "/a.png404".
        assertEquals(paths[i] + s, i == 2, f.getCache().has(paths[i]));
      }
    }
    finally
    {
      f.destroy();
    }
  }

  /** The last read time the cache's spy page shows for the path, null when it is not cached. */
  static String lastRead(Client c, String path) throws Exception
  {
    // Matches the path's cell, skips the next two cells and captures the fourth, the last read
    // time.
    Matcher m = Pattern.compile("<td>" + Pattern.quote(path) + "</td>(?:<td>[^<]*</td>){2}<td>([^<]*)")
      .matcher(c.get("/ord/spy:/webFileCache/module").body());
    return m.find() ? m.group(1) : null;
  }

  /** A request, response or config answering the given method names (with their arguments). */
  static <T> T fake(Class<T> c, Object... kv)
  {
    Map<String, Object> m = new HashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String)kv[i], kv[i + 1]);
    return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, x, a) -> {
      // A key with arguments, such as "getInitParameter[cacheType]" from Arrays.toString, wins
      // over the bare method name.
      String k = x.getName() + (a == null ? "" : Arrays.toString(a));
      return m.containsKey(k) ? m.get(k) : m.get(x.getName());
    }));
  }
}
