package com.tridium.web.servlets;

import static com.tridium.web.servlets.FileServlet.*;
import static org.junit.Assert.*;

import com.tridium.file.util.BInputStreamFileStore;
import com.tridium.session.SessionManager;
import com.tridium.web.TestStation;
import com.tridium.web.TestStation.Client;
import java.io.*;
import java.lang.reflect.*;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import javax.baja.file.BTextFile;
import javax.baja.file.FilePath;
import javax.baja.naming.OrdTarget;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.web.BIDynamicFile;
import javax.servlet.http.*;
import org.junit.*;

/** Station files over /file/*, and the rules of FileServlet behind it. */
public class FileServletTest
{
  /**
   * The upper-case CSS entry still gives s.css the long-lived header, while d.bin, whose extension
   * is not listed, gets the revalidate header.
   */
  static final String CONF = "WebService.cacheConfig.cachedFileExtensions=txt,CSS", CSS = "a{b:url(module://web/x.png)}";
  static final byte[] BIN = {1, (byte)0xC8, 2};

  @BeforeClass
  public static void up() throws Exception
  {
    TestStation.start(CONF);
    new File(TestStation.home(), "dir").mkdir();
    // x.Bog.gz, with its mixed case and gz suffix, is refused with 403 just like x.bog.
    for (String n : new String[]{"x.bog", "x.Bog.gz", "d.bin", "u.txt"}) put(n, BIN);
    put("f.txt", "text".getBytes());
    put("p.html", "<a href='file:^f.txt'>".getBytes());
    put("s.css", CSS.getBytes());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Closing the GZIP stream before toByteArray writes its trailer, so s.css.gz is a complete
    // archive.
    try (OutputStream o = new GZIPOutputStream(b)) { o.write(CSS.getBytes()); }
    put("s.css.gz", b.toByteArray());
  }

  @AfterClass
  public static void down() throws Exception
  {
    TestStation.start();
  }

  @Test
  public void servesStationFileWithTypeDateAndCacheHeaders() throws Exception
  {
    Client c = admin();
    HttpResponse<String> r = c.get("/file/f.txt");
    assertEquals("text", r.body());
    assertTrue(h(r, "Content-Type").startsWith("text/plain"));
    assertEquals(cacheControlHeaderValue, h(r, "Cache-Control"));
    String lm = h(r, "Last-Modified");
    // Echoing the served Last-Modified gives 304, while an older date gives the full 200 response.
    assertEquals(304, c.get("/file/f.txt", "If-Modified-Since", lm).statusCode());
    assertEquals(200, c.get("/file/f.txt", "If-Modified-Since", "Thu, 01 Jan 2015 00:00:00 GMT").statusCode());
    r = c.send("HEAD", "/file/f.txt", null);
    assertEquals(lm, h(r, "Last-Modified"));
    assertEquals(cacheControlHeaderRevalidate, h(c.get("/file/d.bin"), "Cache-Control"));
  }

  @Test
  public void refusesDirectoriesBogFilesStrangersAndBadPaths() throws Exception
  {
    Client c = admin();
    for (String p : new String[]{"dir", "x.bog", "x.Bog.gz"}) assertEquals(p, 403, c.get("/file/" + p).statusCode());
    assertEquals(403, TestStation.login("nobody").get("/file/f.txt").statusCode());
    // %7C is an encoded pipe; both it and a segment ending in ".." are rejected with 400 rather
    // than 403.
    assertEquals(400, c.get("/file/a%7Cb").statusCode());
    assertEquals(400, c.get("/file/a../f.txt").statusCode());
  }

  @Test
  public void rewritesOrdsOfHtmlAndCssOnly() throws Exception
  {
    Client c = admin();
    // The file:^f.txt ord inside HTML is rewritten to its /file/ URL, and the module ord inside
    // CSS is rewritten to /module/.
    assertEquals("<a href='/file/f.txt'>", c.get("/file/p.html").body());
    HttpResponse<String> r = c.get("/file/s.css");
    assertEquals("a{b:url(/module/web/x.png)}", r.body());
    assertEquals(cacheControlHeaderValue, h(r, "Cache-Control"));
    // The snoop=false parameter turns rewriting off, so the raw CSS comes back.
    assertEquals(CSS, c.get("/file/s.css?snoop=false").body());
    assertArrayEquals(BIN, c.bytes("GET", "/file/d.bin").body());
    // When gzip is accepted, /file/s.css.gz is returned byte for byte as stored, marked gzip and
    // typed as CSS.
    HttpResponse<byte[]> g = c.bytes("GET", "/file/s.css.gz", "Accept-Encoding", "gzip");
    assertArrayEquals(Files.readAllBytes(new File(TestStation.home(), "s.css.gz").toPath()), g.body());
    assertEquals("gzip", h(g, "Content-Encoding"));
    assertTrue(h(g, "Content-Type").startsWith("text/css"));
  }

  @Test
  public void putWritesTextFilesForWritersOnly() throws Exception
  {
    Client c = admin();
    assertEquals(200, c.send("PUT", "/file/u.txt", "new").statusCode());
    assertEquals(403, TestStation.login("guest").send("PUT", "/file/u.txt", "x").statusCode());
    // Binary files and directories refuse PUT; the next two lines prove only u.txt changed on
    // disk.
    for (String p : new String[]{"d.bin", "dir"}) assertEquals(p, 403, c.send("PUT", "/file/" + p, "x").statusCode());
    assertEquals("new", Files.readString(new File(TestStation.home(), "u.txt").toPath()));
    assertArrayEquals(BIN, Files.readAllBytes(new File(TestStation.home(), "d.bin").toPath()));
  }

  @Test
  public void cacheControlFollowsCacheConfigDevModeAndDynamicFiles() throws Exception
  {
    // Each case is a cacheConfig setting, a file and the expected header: "*" caches every
    // extension, an empty list caches none, and a disabled cache always revalidates.
    String[][] cases = {{"cachedFileExtensions=*", "d.bin", cacheControlHeaderValue},
      {"cachedFileExtensions=", "f.txt", cacheControlHeaderRevalidate}, {"enabled=false", "f.txt", cacheControlHeaderRevalidate}};
    for (String[] k : cases)
    {
      TestStation.start("WebService.cacheConfig." + k[0]);
      assertEquals(k[0], k[2], h(TestStation.login("admin").get("/file/" + k[1]), "Cache-Control"));
    }
    Client c = admin();
    // The webdev.fileServlet property forces the no-cache value; it is cleared in finally so later
    // tests see the normal headers.
    System.setProperty("webdev.fileServlet", "true");
    try
    {
      assertEquals(noCacheControlHeaderValue, h(c.get("/file/f.txt"), "Cache-Control"));
    }
    finally
    {
      System.clearProperty("webdev.fileServlet");
    }

    BDynFile d = new BDynFile();
    d.setStore(new BInputStreamFileStore(new FilePath("d.dyn"), BAbsTime.now(), BPermissions.all, null));
    List<String> calls = new ArrayList<>();
    StringWriter out = new StringWriter();
    // The request answers getAttribute("niagara.target") with the unmounted dynamic file. It
    // answers getDateHeader with -1, the servlet API's value for an absent If-Modified-Since
    // header, so the body is always written.
    new FileServlet().doGet(fake(HttpServletRequest.class, calls, "getMethod", "GET",
        "getAttribute[niagara.target]", OrdTarget.unmounted(d), "getDateHeader", -1L),
      fake(HttpServletResponse.class, calls, "getWriter", new PrintWriter(out, true)));
    assertEquals("made", out.toString());
    // The content type comes from getDynamicMimeType, and dynamic files get no-cache, no-store.
    assertTrue(calls.toString(), calls.containsAll(List.of("setContentType[text/dyn]", "setHeader[Cache-Control, no-cache, no-store]")));
  }

  @Test
  public void missingThemeModuleLeavesModuleImage() throws Exception
  {
    Client c = admin();
    // The session cookie value is matched by prefix against the session ids held in
    // SessionManager's static sessions map, read by reflection with f.get(null).
    String id = c.cookies.getCookieStore().getCookies().stream().filter(k -> k.getName().equals("JSESSIONID")).findFirst().get().getValue();
    Field f = SessionManager.class.getDeclaredField("sessions");
    f.setAccessible(true);
    HttpSession s = ((Map<?, ? extends HttpSession>)f.get(null)).values().stream().filter(x -> id.startsWith(x.getId())).findFirst().get();
    // The theme names a module that does not exist; the logo must still be served from the web
    // module's own resource.
    s.setAttribute("themeName", "Gone");
    try
    {
      HttpResponse<byte[]> r = c.bytes("GET", "/module/web/com/tridium/web/rc/logo.png");
      assertEquals(200, r.statusCode());
      assertArrayEquals(getClass().getResourceAsStream("/com/tridium/web/rc/logo.png").readAllBytes(), r.body());
    }
    finally
    {
      s.removeAttribute("themeName");
    }
  }

  public static class BDynFile extends BTextFile implements BIDynamicFile
  {
    public String getDynamicMimeType() { return "text/dyn"; }
    public void write(Object cx, OrdTarget t, PrintWriter out) { out.print("made"); }
  }

  static Client admin() throws Exception
  {
    TestStation.start(CONF);
    return TestStation.login("admin");
  }

  static String h(HttpResponse<?> r, String name)
  {
    return r.headers().firstValue(name).orElse(null);
  }

  static void put(String name, byte[] b) throws Exception
  {
    Files.write(new File(TestStation.home(), name).toPath(), b);
  }

  /** A request or response answering the given method names (with their arguments) and noting every call. */
  static <T> T fake(Class<T> c, List<String> calls, Object... kv)
  {
    Map<String, Object> m = new HashMap<>();
    // kv holds alternating method keys and answers.
    for (int i = 0; i < kv.length; i += 2) m.put((String)kv[i], kv[i + 1]);
    // The key is the method name plus Arrays.toString of its arguments, e.g.
    // getAttribute[niagara.target]. The call is recorded first; an exact key wins over the bare
    // method name, and anything else gets null.
    return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, x, a) -> {
      String k = x.getName() + (a == null ? "" : Arrays.toString(a));
      calls.add(k);
      return m.containsKey(k) ? m.get(k) : m.get(x.getName());
    }));
  }
}
