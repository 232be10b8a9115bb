// Stand-in for the host framework: a licensed feature with its attributes.
package javax.baja.license;

import java.util.Properties;

public final class Feature
{
  Feature(Properties attributes) { this.attributes = attributes; }

  public boolean getb(String name, boolean def)
  {
    String v = attributes.getProperty(name);
    return v == null ? def : Boolean.parseBoolean(v);
  }

  private final Properties attributes;
}
