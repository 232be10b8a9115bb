// Stand-in for the host framework: the running system (types, registry, station, services).
package javax.baja.sys;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;

public final class Sys
{
  private Sys() {}

  public static Type loadType(Class<?> cls)
  {
    // Any class gets a Type on its first load here, and that Type is registered on the spot; the
    // framework instead loads only types that an installed module declares.
    return loaded.computeIfAbsent(cls, c -> {
      Type t = new Type(c);
      registry.register(t);
      return t;
    });
  }

  public static Type getType(String spec)
  {
    return getRegistry().getType(spec).getType();
  }

  public static Registry getRegistry() { return registry; }

  public static void startStation(BStation s, File home)
  {
    station = s;
    stationHome = home;
  }

  public static BStation getStation() { return station; }
  public static File getStationHome() { return stationHome; }

  /** The station service of the given type; none throws. */
  public static BIService getService(Type type)
  {
    return findService(type).orElseThrow(() -> new ServiceNotFoundException(type.toString()));
  }

  public static Optional<BIService> findService(Type type)
  {
    BValue services = station == null ? null : station.get("Services");
    if (!(services instanceof BComponent)) return Optional.empty();
    for (BComponent c : ((BComponent)services).getChildComponents())
      if (c.getType().is(type)) return Optional.of((BIService)c);
    return Optional.empty();
  }

  /** The local address that faces the given remote address, else this host. */
  public static InetAddress getLocalHost(InetAddress remote) throws UnknownHostException
  {
    if (remote != null && remote.isLoopbackAddress()) return InetAddress.getLoopbackAddress();
    return InetAddress.getLocalHost();
  }

  public static String getLanguage() { return Locale.getDefault().getLanguage(); }

  public static LicenseManager getLicenseManager() { return licenseManager; }

  public static final class ServiceNotFoundException extends RuntimeException
  {
    ServiceNotFoundException(String type) { super("Service not found: " + type); }
  }

  private static final Map<Class<?>, Type> loaded = new ConcurrentHashMap<>();
  private static final Registry registry = new Registry();
  private static final LicenseManager licenseManager = new LicenseManager();
  private static BStation station;
  private static File stationHome;
}
