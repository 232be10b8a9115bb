// Stand-in for the host framework: a module's localized texts, read from the classpath
// resource lexicon/<module>.properties (and lexicon/<module>_<lang>.properties when present).
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import javax.baja.sys.Context;

public final class Lexicon
{
  private Lexicon(String module, String lang)
  {
    load("lexicon/" + module + ".properties");
    if (lang != null && !lang.isEmpty()) load("lexicon/" + module + "_" + lang.replace('-', '_') + ".properties");
  }

  public static Lexicon make(String module) { return new Lexicon(module, null); }

  public static Lexicon make(String module, Context cx)
  {
    return new Lexicon(module, cx == null ? null : cx.getLanguage());
  }

  /** The text of the key; a missing key gives the key. */
  public String get(String key) { return get(key, key); }

  public String get(String key, String def) { return props.getProperty(key, def); }

  /** The text of the key with {0}, {1}... filled in from the arguments. */
  public String getText(String key, Object... args)
  {
    String text = get(key);
    return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
  }

  private void load(String resource)
  {
    try (InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(resource))
    {
      if (in != null) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (java.io.IOException e)
    {
      throw new IllegalStateException("Cannot read " + resource, e);
    }
  }

  private final Properties props = new Properties();
}
