// Stand-in for the host framework's licence manager. No licence is installed in this stand-in,
// so every feature is refused.
package javax.baja.license;

public final class LicenseManager
{
  public Feature getFeature(String vendor, String name)
  {
    throw new FeatureNotLicensedException(vendor + ":" + name);
  }
}
