package com.tridium.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.naming.OrdTarget;
import javax.servlet.http.HttpServletRequest;

/**
 * WebSnoopHtmlWriter copies HTML and CSS to the browser with the ords in their links made into
 * web URIs: in the values of src, href and the like attributes and in CSS url(...).
 * "module://m/x" becomes "/module/m/x", "file:^x" becomes "/file/x", and an ord of any other
 * scheme "/ord/&lt;ord&gt;". Plain URLs are left as they are.
 */
public final class WebSnoopHtmlWriter
{
  private WebSnoopHtmlWriter()
  {
  }

  /**
   * Copies the UTF-8 HTML or CSS of the input to the writer, rewriting its ords.
   */
  public static void pipe(OrdTarget target, HttpServletRequest req, InputStream in, Writer out)
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    in.transferTo(bytes);
    out.write(rewrite(bytes.toString(StandardCharsets.UTF_8)));
    out.flush();
  }

  /**
   * The HTML or CSS text with the ords of its links rewritten.
   */
  public static String rewrite(String text)
  {
    return replace(URL, replace(ATTR, text));
  }

  /**
   * The web URI of an ord of a known scheme, else null.
   */
  public static String toUri(String ord)
  {
    int colon = ord.indexOf(':');
    if (colon < 0 || !SCHEMES.contains(ord.substring(0, colon))) return null;
    String path;
    if (ord.startsWith("module://")) path = "/module/" + ord.substring(9);
    else if (ord.startsWith("file:^")) path = "/file/" + ord.substring(6);
    else path = "/ord/" + ord;
    try
    {
      return encode(path);
    }
    catch (URISyntaxException e)
    {
      return null;
    }
  }

  /**
   * The path with the characters a URI path may not hold quoted.
   */
  static String encode(String path)
    throws URISyntaxException
  {
    return new URI(null, null, path, null).toASCIIString();
  }

  /**
   * Replaces group 2 of each match (the link) by its URI when it is an ord.
   */
  private static String replace(Pattern pattern, String text)
  {
    Matcher m = pattern.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find())
    {
      String uri = toUri(m.group(2).trim());
      String link = uri != null ? uri : m.group(2);
      m.appendReplacement(sb, Matcher.quoteReplacement(text.substring(m.start(), m.start(2)) + link + m.group(3)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static final Set<String> SCHEMES = Set.of("module", "file", "local", "station", "slot", "spy", "view");
  /**
   * Group 2 is the link, group 3 what follows it in the match.
   */
  private static final Pattern ATTR =
    Pattern.compile("\\b(?:src|href|action|background|poster|data)\\s*=\\s*(['\"])(.*?)(\\1)", Pattern.CASE_INSENSITIVE);
  private static final Pattern URL = Pattern.compile("\\burl\\(\\s*(['\"]?)(.*?)(\\1\\s*\\))", Pattern.CASE_INSENSITIVE);
}
