package com.tridium.web;

import com.tridium.jettyWrapper.StationMain;
import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * The station the tests talk to: started once per test run, in-process on a free port, over a
 * temporary home, as a browser would reach it.
 */
public final class TestStation
{
  /**
   * (Re)starts the station when its configuration differs: the default users and files, with the
   * extra station.properties lines given. A test class that needs other settings calls this in
   * its @BeforeClass and start() in its @AfterClass.
   */
  public static synchronized void start(String... extra) throws Exception
  {
    if (server != null && Arrays.equals(extra, config)) return;
    if (server != null) server.stop();
    if (home == null)
    {
      home = Files.createTempDirectory("station").toFile();
      Files.createDirectories(new File(home, "license").toPath());
      Files.writeString(new File(home, "license/eula.txt").toPath(), "the eula");
      Files.writeString(new File(home, "hello.txt").toPath(), "hello");
    }
    Files.writeString(new File(home, "station.properties").toPath(), String.join("\n",
      "stationName=testStation",
      "user.admin.password=pw",
      "user.admin.homePage=spy:/webFileCache",
      "user.guest.password=pw",
      "user.guest.permissions=r",
      "user.nobody.password=pw",
      "user.nobody.permissions=",
      "user.hans.password=pw",
      "user.hans.language=de",
      String.join("\n", extra),
      ""));
    server = StationMain.start(home, 0);
    port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    config = extra;
  }

  /** The station home; starts the default station when none runs. */
  public static synchronized File home() throws Exception
  {
    if (server == null) start();
    return home;
  }

  public static BWebService webService() throws Exception
  {
    home();
    return (BWebService)Sys.getService(BWebService.TYPE);
  }

  public static BComponent services() throws Exception
  {
    home();
    return (BComponent)Sys.getStation().get("Services");
  }

  /** A browser without a session. */
  public static Client client() throws Exception
  {
    home();
    return new Client();
  }

  /** A browser logged in as the user, through prelogin, login and the security check. */
  public static Client login(String user) throws Exception
  {
    Client c = client();
    c.form("/prelogin", "j_username", user);
    HttpResponse<String> r = c.form("/j_security_check", "j_username", user, "j_password", "pw");
    if (r.statusCode() != 302 || r.headers().firstValue("Location").orElse("").contains("auth=fail"))
      throw new IllegalStateException("login failed for " + user);
    return c;
  }

  public static final class Client
  {
    public HttpResponse<String> get(String path, String... headers) throws Exception
    {
      return send("GET", path, null, headers);
    }

    /** Posts the name/value pairs as a form. */
    public HttpResponse<String> form(String path, String... pairs) throws Exception
    {
      StringBuilder body = new StringBuilder();
      for (int i = 0; i < pairs.length; i += 2)
        body.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
      return send("POST", path, body.toString(), "Content-Type", "application/x-www-form-urlencoded");
    }

    public HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception
    {
      return http.send(request(method, path, body, headers), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<byte[]> bytes(String method, String path, String... headers) throws Exception
    {
      return http.send(request(method, path, null, headers), HttpResponse.BodyHandlers.ofByteArray());
    }

    private HttpRequest request(String method, String path, String body, String... headers)
    {
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
      for (int i = 0; i < headers.length; i += 2) b.header(headers[i], headers[i + 1]);
      return b.build();
    }

    public final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();
  }

  private static File home;
  private static Server server;
  private static String[] config;
  private static int port;
}
