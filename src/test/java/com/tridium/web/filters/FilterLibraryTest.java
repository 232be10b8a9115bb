/*
 * Drives filters and helpers directly, with the shared station behind them. The type target
 * resolver filter is fed proxy-built requests, and its chain reports whether the resolved target
 * reached it. Ord paths are converted both ways. Views and file access are checked for the users
 * written by TestStation: admin with default permissions, guest with read only, and nobody with
 * none.
 */
package com.tridium.web.filters;

import static org.junit.Assert.*;

import com.tridium.web.BIOrdTargetResolver;
import com.tridium.web.TestStation;
import com.tridium.web.servlets.FileServlet;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BiFunction;
import javax.baja.agent.AgentList;
import javax.baja.naming.*;
import javax.baja.sys.*;
import javax.baja.user.BUserService;
import javax.baja.web.WebOp;
import javax.servlet.*;
import javax.servlet.http.*;
import org.junit.Test;

/** What other modules call on the filters: the type target resolver filter, ord paths, view and file checks. */
public class FilterLibraryTest
{
  /** A resolver of another module: the local host when the request asks "found", else none. */
  public static class BHostResolver extends BObject implements BIOrdTargetResolver
  {
    public static final Type TYPE = Sys.loadType(BHostResolver.class);
    public Type getType() { return TYPE; }
    public OrdTarget resolve(HttpServletRequest req, HttpServletResponse resp)
    {
      // Returning null means this resolver has no target for the request, so the "found" parameter
      // lets each case choose between a target and none.
      return req.getParameter("found") != null ? OrdTarget.unmounted(BLocalHost.INSTANCE) : null;
    }
  }

  public static final class BBrokenResolver extends BHostResolver
  {
    public static final Type TYPE = Sys.loadType(BBrokenResolver.class);
    /**
     * The constructor throws, so making an instance of this type fails; the filter is still
     * expected to resolve through the other type listed beside it.
     */
    BBrokenResolver() { throw new IllegalStateException(); }
  }

  @SuppressWarnings("unchecked")
  static <T> T fake(Class<T> c, BiFunction<String, Object[], Object> h)
  {
    // Each call on the proxy reaches the handler as only the method name and its arguments, so
    // overloads of one name get the same answer.
    return (T)Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (p, m, a) -> h.apply(m.getName(), a));
  }

  /** The status the filter sends for the request parameters, or 0 when the chain got the resolved target. */
  static int status(Filter f, String... params) throws Exception
  {
    Map<Object, Object> attrs = new HashMap<>();
    // Starts at -1, so a filter that neither sends a status nor calls the chain returns -1.
    int[] sent = { -1 };
    // The response fake stores the first argument of any call, such as sendError(400), as the
    // status. The chain stores 0 only when the "niagara.target" attribute holds the local host,
    // and 1 otherwise.
    f.doFilter(fake(HttpServletRequest.class, (m, a) -> switch (m) {
      // Params are name/value pairs, so the value is the element after the name: status(f,
      // "typeSpec", "x", "found", "1") answers "1" for "found".
      case "getParameter" -> Arrays.asList(params).contains(a[0]) ? params[Arrays.asList(params).indexOf(a[0]) + 1] : null;
      case "setAttribute" -> attrs.put(a[0], a[1]);
      case "getAttribute" -> attrs.get(a[0]);
      // A servlet context whose every call returns null.
      case "getServletContext" -> fake(ServletContext.class, (n, b) -> null);
      default -> null;
    }), fake(HttpServletResponse.class, (m, a) -> sent[0] = (Integer)a[0]),
      (rq, rs) -> sent[0] = ((OrdTarget)rq.getAttribute("niagara.target")).get() == BLocalHost.INSTANCE ? 0 : 1);
    return sent[0];
  }

  @Test
  public void typeTargetResolverFilterAnswersForTheListedResolverTypes() throws Exception
  {
    Filter f = new TypeTargetResolverFilter(), other = new TypeTargetResolverFilter();
    // The init parameter, whatever name is asked, is both type specs joined by ';'; the other
    // filter lists only the broken type.
    f.init(fake(FilterConfig.class, (m, a) -> BHostResolver.TYPE + ";" + BBrokenResolver.TYPE));
    other.init(fake(FilterConfig.class, (m, a) -> BBrokenResolver.TYPE.toString()));
    assertEquals(0, status(f, "typeSpec", "web:HostResolver", "found", "1"));
    // The type spec may arrive URL-encoded, with %3A for the colon.
    assertEquals(0, status(f, "typeSpec", "web%3AHostResolver", "found", "1"));
    // A listed resolver that finds no target makes the filter send 500 instead of calling the
    // chain.
    assertEquals(500, status(f, "typeSpec", "web:HostResolver"));
    // A request with no typeSpec is refused with 400.
    assertEquals(400, status(f, "found", "1"));
    // A listed type that cannot be instantiated is refused with 400.
    assertEquals(400, status(f, "typeSpec", "web:BrokenResolver", "found", "1"));
    // A type missing from the filter's list is refused with 400, though another filter does list
    // it.
    assertEquals(400, status(other, "typeSpec", "web:HostResolver", "found", "1"));
  }

  @Test
  public void ordPathsRoundTrip() throws Exception
  {
    assertEquals("/ord", OrdTargetFilter.fromOrd(BOrd.NULL));
    // The space and the pipe are percent-encoded, so the whole ord stays in one path.
    assertEquals("/ord/slot:/a%20b%7Cx", OrdTargetFilter.fromOrd(BOrd.make("slot:/a b|x")));
    assertEquals(BOrd.make("slot:/a b|x"), OrdTargetFilter.toOrd("slot:/a%20b%7Cx"));
    // Only %20 is decoded; a '+' stays a literal plus and is not read as a space.
    assertEquals(BOrd.make("slot:/a+b c"), OrdTargetFilter.toOrd("slot:/a+b%20c"));
    assertTrue(OrdTargetFilter.toOrd("").isNull());
  }

  static OrdTarget target(String ord, String user) throws Exception
  {
    BUserService users = (BUserService)TestStation.services().get("UserService");
    // The context carries the user, so permission checks on the resolved target are made for that
    // user.
    return BOrd.make(ord).resolve(BLocalHost.INSTANCE, new BasicContext(users.getUser(user), ""));
  }

  static AgentList views(String user) throws Exception
  {
    // The request and response are null because only the web environment and its views are used.
    WebOp op = new WebOp(target("file:^hello.txt", user), TestStation.webService(), null, null);
    op.initWebEnv();
    // The environment's views for the file are narrowed by ViewFilter for this op's user.
    return ViewFilter.webOpFilter(op.getWebEnv().getViews(op), op);
  }

  @Test
  public void viewsAndFileAccessFollowThePermissions() throws Exception
  {
    // A .bog and a .png next to hello.txt, for the read and write checks below.
    Files.writeString(new File(TestStation.home(), "x.bog").toPath(), "<bog/>");
    Files.write(new File(TestStation.home(), "x.png").toPath(), new byte[1]);
    assertEquals(2, views("admin").size());
    assertEquals("web:FileDownloadView", views("guest").get(0).getAgentId());
    assertEquals(1, views("guest").size());
    assertEquals(0, views("nobody").size());

    // Guest may read hello.txt and admin may write it.
    assertTrue(FileServlet.canRead(target("file:^hello.txt", "guest")) && FileServlet.canWrite(target("file:^hello.txt", "admin")));
    // Guest may not write, and nobody may not even read.
    assertFalse(FileServlet.canWrite(target("file:^hello.txt", "guest")) || FileServlet.canRead(target("file:^hello.txt", "nobody")));
    // Admin still cannot read the license directory or a .bog file.
    assertFalse(FileServlet.canRead(target("file:^license", "admin")) || FileServlet.canRead(target("file:^x.bog", "admin")));
    // Admin cannot write the .png, and a slot that is not a file cannot be read.
    assertFalse(FileServlet.canWrite(target("file:^x.png", "admin")) || FileServlet.canRead(target("slot:/Services", "admin")));
  }
}
