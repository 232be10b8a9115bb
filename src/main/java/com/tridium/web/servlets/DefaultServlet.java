/*
 * Serves two fixed paths: an image favicon and a robots.txt that disallows all crawlers. init
 * resolves the favicon once from the web service's "favicon" property, falling back to a module
 * default, and keeps it only when the result is an image file. doGet then streams that file under
 * privileged access, and destroy clears it. Requests for any other path get no body written.
 */
package com.tridium.web.servlets;

import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.types.image.BImageFile;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet that is responsible for retrieving the WebService favicon and 
 * serving it as the '/favicon.ico' file. This Servlet also responds to requests
 * for '/robots.txt' by indicating that web crawlers cannot access
 * any part of the Niagara web interface.<br />
 */
public final class DefaultServlet 
  extends HttpServlet
{

  ////////////////////////////////////////////////////////////////
  // Initialization
  ////////////////////////////////////////////////////////////////

  public void init() throws ServletException
  {
    BWebService service = (BWebService)Sys.getService(BWebService.TYPE);
    BOrd ord = (BOrd)service.get("favicon");
    final BOrd icon;
    // An absent or null ORD property falls back to the module's built-in icon.
    if (ord == null || ord.isNull())
    {
      icon = BOrd.make("module://web/com/tridium/web/rc/favicon.ico");
    }
    else
    {
      icon = ord;
    }

    if (icon != null && !icon.isNull())
    {
      // Resolution runs privileged so loading the file does not depend on the caller's
      // permissions. A non-image result leaves favicon null, and then doGet writes nothing for
      // /favicon.ico.
      AccessController.doPrivileged(
        (PrivilegedAction<Void>) () -> {
          BIFile file = (BIFile) icon.resolve(service).get();
          if (file instanceof BImageFile)
          {
            favicon = file;
          }
          else
          {
            System.out.println("Cannot load favicon from 'favicon' WebService Property. Only image files can be served a favicon!");
          }
          return null;
        }
      );
    }
  }

  public void destroy()
  {
    // With favicon cleared, doGet skips the favicon branch until init runs again.
    favicon = null;
  }

  ////////////////////////////////////////////////////////////////
  // Request Processing
  ////////////////////////////////////////////////////////////////
  
  @SuppressWarnings("JavaDoc")
  protected void doGet(HttpServletRequest req, final HttpServletResponse resp)
    throws ServletException, IOException
  {
    String pathInfo = req.getPathInfo();
    if (pathInfo == null)
    {
      pathInfo = "/";
    }
    // Lowercasing lets /FAVICON.ICO or /Robots.TXT match as well. A missing path info becomes "/",
    // which matches neither path.
    pathInfo = pathInfo.toLowerCase();

    // favicon
    if (favicon != null && pathInfo.equals("/favicon.ico"))
    {
      try
      {
        // The file's own MIME type is sent, and its bytes are piped straight to the response. A
        // checked exception from this block arrives wrapped in PrivilegedActionException and goes
        // to the WebUtil handler.
        AccessController.doPrivileged(
          (PrivilegedExceptionAction<Void>)() -> {
            resp.setContentType(favicon.getMimeType());
            try(InputStream in = favicon.getInputStream(); OutputStream out = resp.getOutputStream()) {
              BajaFileUtil.pipe(in, out);
            }
            return null;
          }
        );
      }
      catch (PrivilegedActionException e)
      {
        WebUtil.handleServletPrivilegedException(e);
      }
    }
    // robots.txt to prevent web crawlers from accessing Niagara Pages
    else if (pathInfo.equals("/robots.txt"))
    {
      resp.setContentType("text/plain");
      // Connection: close asks the client to drop the connection after this short reply.
      resp.setHeader("Connection", "close");
      resp.getWriter().write(robotsTxt);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private static final long serialVersionUID = -2633836484254371056L;
  private BIFile favicon;
  /**
   * The text applies to every user agent and disallows everything from the root down.
   */
  public static final String robotsTxt = "User-agent: *\nDisallow: /\n";

}
