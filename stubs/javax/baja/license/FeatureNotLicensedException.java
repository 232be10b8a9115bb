// Stand-in for the host framework: a feature the licence does not grant.
package javax.baja.license;

public class FeatureNotLicensedException extends RuntimeException
{
  public FeatureNotLicensedException(String feature) { super("Feature not licensed: " + feature); }
}
