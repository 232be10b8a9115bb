// Stand-in for the host framework: file name helpers.
package javax.baja.nre.util;

public final class FileUtil
{
  private FileUtil() {}

  /** The text after the last dot of the name; "" when it has none. */
  public static String getExtension(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }
}
