// Stand-in for the host framework: writes spy pages. Paths written as "/a/b" are spy paths and
// go out as "spy:/a/b" ords, which the web writer underneath turns into web URIs.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;
import java.security.SecureRandom;
import javax.baja.file.FilePath;
import javax.baja.sys.Context;
import org.owasp.encoder.Encode;

public class SpyWriter extends PrintWriter
{
  public SpyWriter(Writer out, FilePath path, Context cx)
  {
    super(out);
    this.path = path;
  }

  public FilePath getPath() { return path; }

  public SpyWriter w(Object text)
  {
    print(String.valueOf(text).replace("href='/", "href='spy:/"));
    return this;
  }

  public SpyWriter a(String href, String text)
  {
    return w("<a href='" + href + "'>" + Encode.forHtml(text) + "</a>");
  }

  public SpyWriter startProps() { return startProps(null); }

  public SpyWriter startProps(String title)
  {
    w("<table class='spy-props'>");
    return title == null ? this : w("<tr><th colspan='2'>" + Encode.forHtml(title) + "</th></tr>");
  }

  public SpyWriter prop(String name, Object value)
  {
    return w("<tr><td>" + Encode.forHtml(name) + "</td><td>" + value + "</td></tr>");
  }

  public SpyWriter endProps() { return w("</table><br/>"); }

  public SpyWriter startTable(boolean border) { return w("<table class='spy-table'" + (border ? " border='1'" : "") + ">"); }
  public SpyWriter th(String text) { return w("<th>" + Encode.forHtml(text) + "</th>"); }

  public SpyWriter tr(Object... cells)
  {
    w("<tr>");
    for (Object c : cells) w("<td>" + c + "</td>");
    return w("</tr>");
  }

  public SpyWriter endTable() { return w("</table>"); }

  /** The name with this run's CSRF token added, for a link that changes something. */
  public static String addCsrfToken(String name)
  {
    return name + "$" + CSRF_TOKEN;
  }

  /** True when the name is the expected name with this run's CSRF token. */
  public static boolean verifyNameAndCsrfToken(String name, String expected)
  {
    return name != null && name.equals(addCsrfToken(expected));
  }

  private static final String CSRF_TOKEN = Long.toHexString(new SecureRandom().nextLong());

  private final FilePath path;
}
