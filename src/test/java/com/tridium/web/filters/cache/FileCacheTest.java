/*
 * Runs one create, has, read, delete and clear sequence against the heap cache and against a file
 * system cache kept under the station home, and checks that the spy output shows the entry or
 * directory. A FileCacheFilter whose cache is swapped for a file system cache is then run twice on
 * a fake gzip GET for hello.txt. The first pass tees the gzipped response into the cache and the
 * second serves the cached bytes. After destroy the cache directory is gone.
 */
package com.tridium.web.filters.cache;

import static org.junit.Assert.*;

import com.tridium.web.TestStation;
import java.io.*;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.BiFunction;
import java.util.zip.GZIPInputStream;
import javax.baja.file.BIFile;
import javax.baja.naming.*;
import javax.baja.spy.SpyWriter;
import javax.servlet.*;
import javax.servlet.http.*;
import org.junit.Test;

/** The web file caches, a filter given a file system cache, and the streams it writes through. */
public class FileCacheTest
{
  @SuppressWarnings("unchecked")
  static <T> T fake(Class<T> c, BiFunction<String, Object[], Object> h)
  {
    // Each call reaches the handler as only the method name and its arguments.
    return (T)Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> h.apply(m.getName(), a));
  }

  static String read(InputStream in) throws IOException
  {
    // The stream is closed after reading; the bytes are decoded with the platform charset.
    try (in) { return new String(in.readAllBytes()); }
  }

  static String spy(FileCache c)
  {
    StringWriter s = new StringWriter();
    c.spy(new SpyWriter(s, null, null));
    return s.toString();
  }

  static void check(FileCache c, String spied) throws Exception
  {
    // The entry is expected to exist once the stream written through create is closed.
    try (OutputStream out = c.create("/module/m/a.js")) { out.write("abc".getBytes()); }
    assertTrue(c.has("/module/m/a.js"));
    assertFalse(c.has("/module/m/b.js"));
    assertEquals("abc", read(c.getInputStream("/module/m/a.js")));
    assertTrue(spy(c), spy(c).contains(spied));
    c.delete("/module/m/a.js");
    assertFalse(c.has("/module/m/a.js"));
    // An empty entry is made so clear has something to remove.
    c.create("/module/m/a.js").close();
    c.clear();
    assertFalse(c.has("/module/m/a.js"));
  }

  @Test
  public void cachesCreateReadDeleteAndClear() throws Exception
  {
    check(new HeapMemoryFileCache(), "<td>/module/m/a.js</td>");
    File home = TestStation.home();
    BIFile dir = (BIFile)BOrd.make("file:^").get();
    // A file system cache named "t" keeps its files in webFileCache/t under the given directory.
    check(new FileSystemCache("t", dir), "webFileCache/t");
    // A file left on disk by one instance is not reported by a new instance of the same name.
    new FileSystemCache("t", dir).create("/old.js").close();
    assertTrue(new File(home, "webFileCache/t/old.js").exists());
    assertFalse(new FileSystemCache("t", dir).has("/old.js"));
  }

  @Test
  public void filterWithFileSystemCacheKeepsTheGzippedResponse() throws Exception
  {
    File home = TestStation.home();
    FileCacheFilter f = new FileCacheFilter();
    // The config answers "heapMemory" for cacheType; the filter's cache is then replaced by a file
    // system cache.
    f.init(fake(FilterConfig.class, (m, a) -> m.equals("getFilterName") ? "fsTest" : "cacheType".equals(a[0]) ? "heapMemory" : null));
    f.setCache(new FileSystemCache("fsTest", (BIFile)BOrd.make("file:^").get()));
    // The chain copies the target file's bytes into the response, as a file servlet would.
    FilterChain chain = (rq, rs) -> {
      try (OutputStream out = rs.getOutputStream())
      {
        ((BIFile)((OrdTarget)rq.getAttribute("niagara.target")).get()).getInputStream().transferTo(out);
      }
    };
    try
    {
      for (int i = 0; i < 2; i++)
      {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A fresh attribute map each pass, holding the resolved hello.txt as the target.
        Map<Object, Object> attrs = new HashMap<>(Map.of("niagara.target", BOrd.make("file:^hello.txt").resolve(BLocalHost.INSTANCE)));
        f.doFilter(fake(HttpServletRequest.class, (m, a) -> switch (m) {
          case "getMethod" -> "GET";
          case "getRequestURI" -> "/file/hello.txt";
          case "getHeader" -> "Accept-Encoding".equals(a[0]) ? "gzip" : null;
          case "getAttribute" -> attrs.get(a[0]);
          case "setAttribute" -> attrs.put(a[0], a[1]);
          default -> null;
        }), fake(HttpServletResponse.class, (m, a) -> switch (m) {
          case "getStatus" -> 200;
          case "getOutputStream" -> new ServletOutputStream()
          {
            public void write(int b) { body.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) {}
          };
          default -> null;
        }), chain);
        // The gzipped copy is stored under the request URI plus ".gz".
        byte[] cached = java.nio.file.Files.readAllBytes(new File(home, "webFileCache/fsTest/file/hello.txt.gz").toPath());
        // first the response is written and teed into the cache; then the cached bytes are served as they are
        assertArrayEquals(cached, body.toByteArray());
        // The stored bytes gunzip back to the file's content.
        assertEquals("hello", read(new GZIPInputStream(new ByteArrayInputStream(cached))));
      }
    }
    finally
    {
      f.destroy();
    }
    // destroy removes the filter's cache directory from the station home.
    assertFalse(new File(home, "webFileCache/fsTest").exists());
  }
}
