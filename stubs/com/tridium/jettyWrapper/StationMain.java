// Stand-in for the host framework: starts a station from its home folder and serves the web module over embedded Jetty.
package com.tridium.jettyWrapper;

import com.tridium.authn.BAuthenticationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.user.BUserService;
import javax.baja.web.BWebService;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Reads &lt;home&gt;/station.properties, builds the station with its services and serves the
 * module's WEB-INF/web.xml on 127.0.0.1.
 */
public final class StationMain
{
  /**
   * args[0]: the station home folder, default stubs/station.
   */
  public static void main(String[] args)
    throws Exception
  {
    File home = new File(args.length > 0 ? args[0] : "stubs/station");
    int port = Integer.parseInt(load(home).getProperty("port", "8080").trim());
    start(home, port).join();
  }

  /**
   * Starts the station of the home folder and its web server on the port (0: any free port).
   */
  public static Server start(File home, int port)
    throws Exception
  {
    Properties props = load(home);
    BStation station = new BStation(props.getProperty("stationName", home.getName()));
    BComponent services = new BComponent();
    BWebService web = new BWebService();
    for (String key : props.stringPropertyNames())
      if (key.startsWith("WebService.")) set(web, key.substring(11), props.getProperty(key));
    services.add("WebService", web);
    services.add("AuthenticationService", new BAuthenticationService(props));
    services.add("UserService", new BUserService(props));
    station.add("Services", services);
    Sys.startStation(station, home);

    Server server = new Server();
    HttpConfiguration config = new HttpConfiguration();
    config.addCustomizer(new ForwardedRequestCustomizer());
    ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    server.addConnector(connector);

    WebAppContext context = new WebAppContext();
    context.setContextPath("/");
    context.setBaseResource(Resource.newResource(home));
    context.setDescriptor(StationMain.class.getResource("/WEB-INF/web.xml").toExternalForm());
    context.setDefaultsDescriptor(null);
    context.setClassLoader(StationMain.class.getClassLoader());
    context.setThrowUnavailableOnStartupException(true);
    server.setHandler(context);
    server.start();
    System.out.println("Station " + station.getStationName() + " at http://127.0.0.1:" + connector.getLocalPort() + "/");
    return server;
  }

  private static Properties load(File home)
    throws IOException
  {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(new File(home, "station.properties")))
    {
      props.load(in);
    }
    return props;
  }

  /**
   * Sets a property from its text; "a.b" is property b of the struct in property a.
   */
  private static void set(BComplex c, String path, String text)
  {
    int dot = path.indexOf('.');
    if (dot > 0)
    {
      set((BComplex)c.get(path.substring(0, dot)), path.substring(dot + 1), text);
      return;
    }
    Property prop = c.getProperty(path);
    c.set(prop, c.get(prop).decodeFromString(text.trim()));
  }
}
