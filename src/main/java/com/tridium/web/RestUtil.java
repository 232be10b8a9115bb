package com.tridium.web;

import com.tridium.nre.util.Version;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Content negotiation for the module's JSON answers. Besides "application/json" a client may
 * ask for a versioned media type of its own, "application/vnd.baja.&lt;protocol&gt;.v&lt;version&gt;+json".
 */
public final class RestUtil
{
  public RestUtil(HttpServletRequest req, HttpServletResponse resp)
  {
    this.req = req;
    this.resp = resp;
  }

  /**
   * True when the request's Accept header admits JSON.
   */
  public boolean acceptJson()
  {
    return getJsonAccept() != null;
  }

  /**
   * The JSON media type the client accepts, a custom one or plain JSON before a wildcard; null
   * when it accepts none. A request without an Accept header accepts anything.
   */
  public Accept getJsonAccept()
  {
    String header = req.getHeader("Accept");
    if (header == null) return new Accept(JSON);
    Accept wildcard = null;
    for (String part : header.split(","))
    {
      String type = part.split(";")[0].trim().toLowerCase(Locale.ENGLISH);
      Accept accept = new Accept(type);
      if (type.equals(JSON) || accept.isCustomMediaType()) return accept;
      if (wildcard == null && (type.equals("*/*") || type.equals("application/*"))) wildcard = new Accept(JSON);
    }
    return wildcard;
  }

  /**
   * The answer to a request for the accepted media type; plain contentType unless the client
   * asked for a custom media type, which is then the answer's type.
   */
  public Response respond(Accept accept, String contentType)
  {
    return new Response(accept.isCustomMediaType() ? accept.mediaType : contentType);
  }

////////////////////////////////////////////////////////////////
// Response
////////////////////////////////////////////////////////////////

  public final class Response
  {
    private Response(String contentType)
    {
      this.contentType = contentType;
    }

    /**
     * Starts a successful UTF-8 answer of the content type that no one may cache.
     */
    public void respondNoCache()
    {
      resp.setStatus(HttpServletResponse.SC_OK);
      resp.setContentType(contentType);
      resp.setCharacterEncoding("UTF-8");
      resp.setHeader("Cache-Control", "no-cache, no-store");
      resp.setHeader("Pragma", "no-cache");
    }

    private final String contentType;
  }

////////////////////////////////////////////////////////////////
// Accept
////////////////////////////////////////////////////////////////

  /**
   * A media type of an Accept header.
   */
  public static final class Accept
  {
    Accept(String mediaType)
    {
      this.mediaType = mediaType;
      this.custom = CUSTOM.matcher(mediaType);
    }

    public boolean isCustomMediaType() { return custom.matches(); }
    public String getCustomProtocol() { return isCustomMediaType() ? custom.group(1) : null; }
    public Version getCustomVersion() { return isCustomMediaType() ? new Version(custom.group(2)) : null; }

    private final String mediaType;
    private final Matcher custom;
  }

  private static final String JSON = "application/json";
  private static final Pattern CUSTOM = Pattern.compile("application/vnd\\.baja\\.([\\w-]+)\\.v(\\d+(?:\\.\\d+)*)\\+json");

  private final HttpServletRequest req;
  private final HttpServletResponse resp;
}
