/*
 * Streams BIFile contents for GET and HEAD and stores request bodies for PUT. It reads the target
 * from the "niagara.target" request attribute that the download and upload views set before
 * calling service. init copies the web service's cache configuration into the static cacheAllFiles
 * and cachePattern; because they are static, the last init to run sets them for every instance.
 * doGet checks readability and If-Modified-Since and picks a MIME type and Cache-Control header.
 * It then lets a dynamic file write itself, runs HTML and CSS through the snoop writer, or pipes
 * raw bytes, with an optional theme image override.
 */
package com.tridium.web.servlets;

import com.tridium.file.types.gzip.BIGzipFile;
import com.tridium.session.NiagaraSession;
import com.tridium.web.WebSnoopHtmlWriter;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.file.BFileSpace;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.file.types.text.BITextFile;
import javax.baja.file.zip.BZipSpace;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BIService;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.web.BIDynamicFile;
import javax.baja.web.BWebService;
import javax.baja.web.WebDev;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet that handles get and put requests coming into web interfaces
 * for BIFiles.
 */
public final class FileServlet
  extends HttpServlet
{

//////////////////////////////////////////////////////////////////////////
// Init
//////////////////////////////////////////////////////////////////////////
  @Override
  public void init(ServletConfig cfg) throws ServletException {
    // super.init stores the config, which log() and the servlet context rely on later.
    super.init(cfg);

    try {
      // Initialize the file cache configuration
      Optional<BIService> value = Sys.findService(BWebService.TYPE);
      if (value.isPresent() && ((BWebService) value.get()).getCacheConfig().getEnabled()) {
        String config = ((BWebService) value.get()).getCacheConfig().getCachedFileExtensions();
        // "*" caches every file and an empty string caches none. Any other value is a comma list,
        // e.g. "js,css" becomes the pattern \.(js|css)$, matched case-insensitively against the
        // end of the target's ORD string.
        switch (config) {
          case "*":
            cacheAllFiles = true;
            break;
          case "":
            cachePattern = null;
            cacheAllFiles = false;
            break;
          default:
            config = config.replace(",", "|").toLowerCase(Locale.ENGLISH);
            cachePattern = Pattern.compile("\\.(" + config + ")$", Pattern.CASE_INSENSITIVE);
            cacheAllFiles = false;
            break;
        }
      } else {
        cachePattern = null;
        cacheAllFiles = false;
      }
    } catch (Exception e) {
      // A failure here, such as Pattern.compile rejecting the built pattern, is only logged, and
      // the cache fields keep their previous values.
      LOGGER.log(Level.SEVERE, "Cannot initialize FileServlet", e);
    }
  }
  
//////////////////////////////////////////////////////////////////////////
// Read
//////////////////////////////////////////////////////////////////////////
  
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // figure out the method and whether body is allowed
    boolean skipContentBody;
    // HEAD runs the same header logic as GET but stops before the body. Any other method gets 501.
    switch (req.getMethod())
    {
      case "GET":
        skipContentBody = false;
        break;
      case "HEAD":
        skipContentBody = true;
        break;
      default:
        resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        return;
    }
    
    // get OrdTarget we set in requist
    OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    // Without the attribute there is nothing to serve, so this is reported as a server error, not
    // a client one.
    if (target == null)
    {
      log("Target unavailable");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    
    // verify we can read the file
    if (!canRead(target))
    {
      log("Cannot read file");
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    // canRead already confirmed the target is a BIFile, so this cast cannot fail.
    BIFile file = (BIFile)target.get();
    
    // check if not modified
    long lastModified = AccessController.doPrivileged(
          (PrivilegedAction<Long>) () -> file.getLastModified().getMillis());
    // HTTP dates carry whole seconds, so milliseconds are dropped first. For example,
    // 1700000000999 becomes 1700000000000, and a client echoing that value back in
    // If-Modified-Since then gets 304.
    lastModified = (lastModified / 1000L) * 1000L;
    if (lastModified > 0)
    {
      long ifModified = req.getDateHeader("If-Modified-Since");
      // The comparison is in seconds. A 304 returns before any content headers are set, and a
      // non-positive lastModified never yields 304.
      if (ifModified > 0 && lastModified / 1000L <= ifModified / 1000L)
      {
        resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        return;
      }
    }
    resp.setDateHeader("Last-Modified", lastModified);

    // MIME type
    String mimeType = null;
    boolean isGzipFile = false;
    // If a file is both gzip and dynamic, the dynamic MIME type overrides the gzip one. When
    // neither supplies a type, the file's own type is used, and failing that, UTF-8 plain text.
    if (file instanceof BIGzipFile) 
    {
      isGzipFile = true;
      mimeType = ((BIGzipFile)file).getGzippedMimeType();
    }    
    boolean isDynamicFile = false;
    if (file instanceof BIDynamicFile) 
    {
      isDynamicFile = true;
      mimeType = ((BIDynamicFile)file).getDynamicMimeType();
    }    
    if (mimeType == null) 
    {
      mimeType = Objects.toString(file.getMimeType(), "text/plain; charset=UTF-8");
    }
    resp.setContentType(mimeType);

    // caching headers
    if ((!webDev.isEnabled() && addExpires) && !isDynamicFile)
    {
      BFileSpace fs = file.getFileSpace(); 
      if ((fs != null) && !((Object)fs instanceof BZipSpace) && !((Object)fs instanceof BModule))
      {
        if ( cacheAllFiles || ((cachePattern != null) && cachePattern.matcher(target.getOrd().toString()).find()) )
        {
          resp.setHeader(cacheControlHeaderName, cacheControlHeaderValue);
        }
        else
        {
          resp.setHeader(cacheControlHeaderName, cacheControlHeaderRevalidate);
        }
      }
      else
      {
        resp.setHeader(cacheControlHeaderName, cacheControlHeaderValue);
      }
    }
    else
    {
      resp.setHeader(cacheControlHeaderName, noCacheControlHeaderValue);
    }
    
    // if HEAD, we are done
    if (skipContentBody)
    {
      // For HEAD, Content-Encoding is never added, even for gzip files.
      resp.setStatus(HttpServletResponse.SC_OK);
      return;
    }

    // check if we need to mark as gzipped
    if (isGzipFile)
    {
      // The header is added only when the client's Accept-Encoding mentions gzip; otherwise the
      // same stored bytes are piped without that header.
      String accept = req.getHeader(acceptEncodingHeaderName);
      if (accept != null && accept.contains("gzip"))
        resp.setHeader(contentEncodingHeaderName, "gzip");
    }

    // write out file contents
    HttpSession session = req.getSession();
    // getSession() creates a session if none exists. The token from pausing is handed back in the
    // finally block, so the timeout resumes on every exit path.
    Object pauseToken = null;
    try
    {
      // prevent session from timing out while the file is written
      if (session instanceof NiagaraSession)
        pauseToken = ((NiagaraSession)session).pauseSessionTimeout();

      // special case for dynamic files
      if (isDynamicFile) 
      {
        try
        {
          ((BIDynamicFile)file).write(null, target, resp.getWriter());
          // Status 200 is set only after the dynamic write returns; an exception sends a 500
          // instead.
          resp.setStatus(HttpServletResponse.SC_OK);
        }
        catch (Exception e)
        {
          handleResponseError("Dynamic Web File Writing", e, resp);
        }
      }
      else
      {
        // A request attribute overrides the query parameter. With neither present, snoop defaults
        // to "true".
        String snoop = (String)req.getAttribute("snoop");
        if (snoop == null)
          snoop = req.getParameter("snoop");
        if (snoop == null)
          snoop = "true";
          
        // pipe the raw file unless snoop applies
        if (!("text/html".equals(mimeType) || "text/css".equals(mimeType)) || isGzipFile ||
             !useSnoop || 
             !snoop.equals("true"))
        {
          // Bytes are piped unchanged unless the file is HTML or CSS, not gzipped, and snoop is on
          // both globally and for this request. A module image may be swapped for a theme override
          // here.
          final BIFile f1 = handleThemeIcon(file,target,req);
          // Status 200 is set only after a full pipe. Any exception while opening or copying goes
          // to handleResponseError and returns early.
          AccessController.doPrivileged(
                (PrivilegedAction<Void>) () -> {
                  try {

                      try (InputStream in = f1.getInputStream(); OutputStream out = resp.getOutputStream()) {
                          BajaFileUtil.pipe(in, out);
                      }

                      
                  } catch (Exception e) {
                      handleResponseError("Web File Writing", e, resp);
                      return null;
                  }
                  resp.setStatus(HttpServletResponse.SC_OK);
                  return null;
                }
          );
        } 
        else 
        {
          // The encoding must be set before getWriter is called, or the writer would not use
          // UTF-8.
          resp.setCharacterEncoding("UTF-8");
          AccessController.doPrivileged(
                (PrivilegedAction<Void>) () -> {
                  try {
                            try (InputStream in = file.getInputStream();
                                 Writer out = resp.getWriter()) {
                                WebSnoopHtmlWriter.pipe(target, req, in, out);
                            }
                      
                  } catch (Exception e) {
                      handleResponseError("Snoop Web File Writing", e, resp);
                      return null;
                  }
                  resp.setStatus(HttpServletResponse.SC_OK);
                  return null;
                }
          );
        }
      }
  }
    finally
    {
      if (session instanceof NiagaraSession)
        ((NiagaraSession)session).resumeSessionTimeout(pauseToken);
    }
  }
  
//////////////////////////////////////////////////////////////////////////
// Write
//////////////////////////////////////////////////////////////////////////
  
  protected void doPut(final HttpServletRequest req, final HttpServletResponse resp)
    throws ServletException, IOException
  {
    // get OrdTarget we set in requist
    final OrdTarget target = (OrdTarget)req.getAttribute("niagara.target");
    // PUT applies the same target check as GET, then the stricter canWrite rule.
    if (target == null)
    {
      log("Target unavailable");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    
    // verify we can write to the file
    if (!canWrite(target))
    {
      log("Cannot write to file");
      resp.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    final BIFile finalFile = (BIFile)target.get();
    
    // write out file contents
    try
    {
      // The request body is piped straight into the file's output stream. Errors inside are caught
      // and sent as a 500; on success no status is set, so the container's default applies.
      AccessController.doPrivileged(
        (PrivilegedExceptionAction<Void>)() -> {
          try 
          {
            try (InputStream in = req.getInputStream();
                 OutputStream out = finalFile.getOutputStream()) {
                BajaFileUtil.pipe(in, out);
            }
          }
          catch (Exception e)
          {
            handleResponseError("Web File Writing", e, resp);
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

  /**
   * Logs the cause and then attempts a 500. An IOException from sendError is dropped because
   * nothing further can be reported.
   */
  private void handleResponseError(String msg, Exception e, HttpServletResponse resp) {
      log(msg, e);
      try {
          resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      } catch (IOException ioe) {
          // eat the exception because the resp.sendError was our last ditch effort
      }
  }
  
//////////////////////////////////////////////////////////////////////////
// Utils
//////////////////////////////////////////////////////////////////////////
  
  /**
   * Determine if the an OrdTarget resolves to a BIFile where 
   * the Caller has read access.
   */
  public static boolean canRead(OrdTarget target)
  {
    // The target must be a BIFile the caller may read, and not a directory. File names ending in
    // .bog or .bog.gz are refused after English lowercasing, so "Config.BOG" is refused too.
    BObject obj = target.get();
    if (!(obj instanceof BIFile)) return false;

    BIFile file = (BIFile)obj;
    String fileName = file.getFileName().toLowerCase(Locale.ENGLISH);  

    return
      target.canRead() && 
      !file.isDirectory() &&
      !fileName.endsWith(".bog") && !fileName.endsWith(".bog.gz");
  }

  /**
   * Determine if the an OrdTarget resolves to a BIFile where 
   * the Caller has permission to write.
   */
  public static boolean canWrite(OrdTarget target)
  {
    // canWrite keeps all of the read rules except read permission. It swaps in write permission
    // and also requires a non-read-only text file that is not dynamic, so images or dynamic files
    // can never be overwritten by PUT.
    BObject obj = target.get();
    if (!(obj instanceof BIFile)) return false;

    BIFile file = (BIFile)obj;
    String fileName = file.getFileName().toLowerCase(Locale.ENGLISH);  

    return
      target.canWrite() && 
      !file.isDirectory() &&
      !file.isReadonly() &&
      (file instanceof BITextFile) &&
      !(file instanceof BIDynamicFile) &&
      !fileName.endsWith(".bog") && !fileName.endsWith(".bog.gz");
  }
  
//////////////////////////////////////////////////////////////////////////
// Theme Image Handling
//////////////////////////////////////////////////////////////////////////
  
  private BIFile handleThemeIcon(BIFile origFile, OrdTarget target, HttpServletRequest req)
  {
    BIFile file = origFile;
  
    // is this a module file?
    BFileSpace fs = file.getFileSpace(); 
    if ( (fs != null) && BModule.isModuleFileSpace(fs) )
    {
      // does the ORD end with an image extension
      String ordstr = target.getOrd().toString();
      if ( themeImagePattern.matcher(ordstr).find() ) 
      {
        // last thing is to see if there is a current theme
        HttpSession session = req.getSession(false);
        if ( session != null )
        {
          Object themeName = session.getAttribute("themeName");
          if ( themeName != null )
          {
            // now try and resolve the new ORD
            try
            {      
              BOrd newOrd = 
                BOrd.make( "module://theme" + themeName.toString() + 
                           "/imageOverrides/" + ordstr.substring(9) );
              // If resolution or the cast fails, the original module file is kept.
              file = (BIFile)newOrd.get( BLocalHost.INSTANCE, target );
            }
            catch (Exception e) {} // ok if we didn't find an override file
          }
        }
      }
    }
  
    return file;
  }

  /**
   * These are static, so they are shared by every instance and set in init.
   */
  private static boolean cacheAllFiles = false;
  private static Pattern cachePattern;

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = -4459489116832998978L;
  private static final Pattern themeImagePattern = Pattern.compile("\\.(png|svg|gif|jpg|jpeg)$", Pattern.CASE_INSENSITIVE);
  /**
   * Both properties are read once at class load, and any value other than exactly "true" turns the
   * feature off.
   */
  private static final boolean addExpires = AccessController.doPrivileged((PrivilegedAction<String>)() -> System.getProperty("niagara.web.addExpires", "true")).equals("true");
  private static final boolean useSnoop = AccessController.doPrivileged((PrivilegedAction<String>)() -> System.getProperty("niagara.web.snoop", "true")).equals("true");
  public static final WebDev webDev = WebDev.get("fileServlet");
  public static final String cacheControlHeaderName = "Cache-Control";
  /**
   * 2592000 seconds is 30 days; private keeps shared caches from storing the response.
   */
  public static final String cacheControlHeaderValue = "private, must-revalidate, max-age=2592000";
  public static final String cacheControlHeaderRevalidate = "private, must-revalidate, max-age=0";
  public static final String noCacheControlHeaderValue = "no-cache, no-store";
  public static final String acceptEncodingHeaderName = "Accept-Encoding";
  public static final String contentEncodingHeaderName = "Content-Encoding";
  private static final Logger LOGGER = Logger.getLogger("web");
}
