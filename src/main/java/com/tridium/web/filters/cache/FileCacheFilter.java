package com.tridium.web.filters.cache;

import com.tridium.file.types.gzip.BIGzipFile;
import com.tridium.file.util.BInputStreamFileStore;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.OrdTarget;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.web.BIDynamicFile;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.owasp.encoder.Encode;

/**
 * Filter that caches files being served by the web server for non dynamic files.
 *
 *
 */
@SuppressWarnings("unused")
public final class FileCacheFilter implements Filter
{
  ////////////////////////////////////
  // Lifecycle
  ////////////////////////////////////

  @Override
  public void init(FilterConfig config) throws ServletException
  {
    // The filter name keys the logger, both system properties, and this instance's entry in the
    // spy directory.
    cacheName = config.getFilterName();
    log = Logger.getLogger("web.filecache." + cacheName);
    //Gzip is disabled when "web.filecache.[filterName].gzip.disable" is true
    disableGzip = AccessController.doPrivileged((PrivilegedAction<Boolean>)() -> Boolean.getBoolean("web.filecache." + cacheName + ".gzip.disable"));

    String pattern = config.getInitParameter(CACHE_PATTERN_PARAM_NAME);
    // With no pattern parameter every path is cacheable. The pattern uses find(), so it may match
    // any part of the path info rather than the whole string.
    cachePattern = pattern != null ? Pattern.compile(pattern) : null;

    String cacheType = Objects.toString(config.getInitParameter(CACHE_TYPE_PARAM_NAME), "");

    // When disabled, cache stays null. Every use of it in doFilter is guarded by disableCache, and
    // destroy checks for null.
    disableCache = isWebCacheDisabled(cacheName); //Check to see if the cache is disabled
    if(!disableCache)
    {
      // Only HeapMemoryFileCache.CACHE_TYPE is accepted here. Any other value, including a missing
      // parameter, fails init.
      switch(cacheType)
      {
        case HeapMemoryFileCache.CACHE_TYPE:
          cache = new HeapMemoryFileCache();
          break;

        default:
          cache = null;
          throw new ServletException("Invalid cache type: " + cacheType);
      }
    }

    //Add spies for the FileCache
    //------------------------------------------------------------------------
    SpyDir spy = (SpyDir)Spy.ROOT.find(WEB_FILE_CACHE_SPY_NAME);
    // The spy directory is shared by all instances. The first instance to init creates it, and
    // each instance adds its own entry under cacheName.
    if (spy == null)
    {
      spy = new SpyDir();
      Spy.ROOT.add(WEB_FILE_CACHE_SPY_NAME, spy);
    }

    spy.add(cacheName, new WebFileCacheSpy());
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
    throws IOException, ServletException
  {
    HttpServletRequest request = (HttpServletRequest)servletRequest;
    HttpServletResponse response = (HttpServletResponse)servletResponse;

    //
    // Try and create the cached version of the file if it isn't there already
    //
    boolean written = false;
    // Only GET responses are cached. Other methods, and a disabled cache, go straight to the chain
    // at the end.
    if(!disableCache && "GET".equals(request.getMethod()))
    {
      OrdTarget target = (OrdTarget)request.getAttribute("niagara.target");
      BObject object = target != null ? target.get() : null;

      // Dynamic files are excluded, so only plain BIFile content is cached.
      if(object != null &&
        object instanceof BIFile &&
        !(object instanceof BIDynamicFile))
      {
        BIFile originalFile = (BIFile)object;

        String pathInfo = Objects.toString(request.getPathInfo(), "");
        if(cachePattern == null ||
          cachePattern.matcher(pathInfo).find())
        {
          //Determine gzipping & request key
          //------------------------------------------------------------
          boolean doGzip = isGzipEnabled(object, request, response);
          // Gzipped and plain copies are cached under different keys, e.g. "/m/app.js" and
          // "/m/app.js.gz".
          String path = Objects.toString(request.getRequestURI(), "") + (doGzip ? ".gz" : "");

          try
          {
            //Generate Cached File
            //------------------------------------------------------------
            //This section attempts to minimize locking on the monitor. A monitor is
            //only generated when the file is not yet cached. If a cache miss occurs, the
            //monitor will be held from the cache check until the request completes to
            //create the cached file.

            Object monitor = monitorMap.computeIfAbsent(path, p -> cache.has(path) ? null : new Object());
            // computeIfAbsent returns null and stores nothing when the file is already cached. On
            // a miss, all concurrent requests for the same path share one monitor, so only one of
            // them builds the file.
            if(monitor != null)
            {
              synchronized(monitor)
              {
                // A thread that waited on the monitor sees the finished file here. It skips
                // writing and falls through to serve the cached copy.
                if(!cache.has(path))
                {
                  if (log.isLoggable(Level.FINE))
                  {
                    log.fine("Cached file creation start: " + path);
                  }

                  //Explicitly set the encoding before it gets to the cached file stream
                  if(doGzip)
                  {
                    response.setHeader("Content-Encoding", "gzip");
                  }

                  //Clean up file if the chain ends <> 200 or an exception occurs
                  try
                  {
                    // Both getOutputStream and getWriter lead to the tee, so the cache (and gzip) get
                    // whatever the servlet writes.
                    chain.doFilter(request, new HttpServletResponseWrapper(response)
                    {
                      @Override
                      public ServletOutputStream getOutputStream() throws IOException
                      {
                        ServletOutputStreamWrapper out =
                          new ServletOutputStreamWrapper(super.getOutputStream(), cache.create(path));
                        // Gzip wraps the tee, so the client and the cache both receive the same
                        // compressed bytes.
                        return doGzip ? new GzipServletOutputStream(out) : out;
                      }

                      @Override
                      public PrintWriter getWriter() throws IOException
                      {
                        return new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
                      }
                    });

                    // Any status other than 200 (for example 304 or 404) discards the entry, so
                    // only full responses are kept.
                    if(response.getStatus() != HttpServletResponse.SC_OK)
                    {
                      cache.delete(path);
                    }
                  }
                  catch(IOException | ServletException | RuntimeException err)
                  {
                    // This removes the partial entry before the original exception is rethrown.
                    cache.delete(path); //dont need the result here as we already have the exception to rethrow

                    throw err; //re-throw exception
                  }

                  // This request's response has already gone to the client through the chain. That
                  // flag skips both serving from cache and the final chain call.
                  written = true;

                  // With the file cached, later requests get null from computeIfAbsent and take no
                  // lock.
                  monitorMap.remove(path);
                  if (log.isLoggable(Level.FINE))
                  {
                    log.fine("Cached file creation complete: " + path);
                  }
                }
              }
            }

            //Cached Version Exists - Serve it for this request as well
            //------------------------------------------------------------
            if(cache.has(path) && !written)
            {
              if (log.isLoggable(Level.FINE))
              {
                log.fine("Cached file already created: " + path);
              }

              // For "/m/app.min.js.gz" this gives the name "app.min.js" and the extension "gz", so
              // gzipped entries take the gzip file type. With no match the target is left as is
              // and the chain serves the original file.
              Matcher matcher = FILE_PATTERN.matcher(path);
              if(matcher.find())
              {
                //Build up the file stuff
                String extension = matcher.group(2);
                String fileName = matcher.group(1) + "." + extension;

                // A new file of the extension's type reads its bytes from the cache, while its
                // last-modified time and permissions come from the original file. It then replaces
                // niagara.target for the rest of the chain.
                BIFile file = (BIFile) Sys.getRegistry().getFileTypeForExtension(extension).getInstance();
                //noinspection ConstantConditions
                Context cx = (Context)request.getAttribute("niagara.context");
                file.setStore(new BInputStreamFileStore(new FilePath(fileName), originalFile.getLastModified(), originalFile.getPermissions(cx),
                  () ->
                  {
                    try
                    {
                      return cache.getInputStream(path);
                    }
                    catch(IOException err)
                    {
                      // The stream supplier cannot throw a checked IOException, so it is wrapped.
                      throw new RuntimeException(err);
                    }
                  }));

                //Populate target with file location
                //------------------------------------------------------------
                request.setAttribute("niagara.target", OrdTarget.unmounted(file.asObject()));
              }
            }
          }
          catch(RuntimeException | IOException | ServletException err)
          {
            // Expected exceptions pass through unchanged and are not recorded for the spy page.
            throw err;
          }
          catch(Throwable err)
          {
            // Only other Throwables are recorded and shown on the spy page. Checked exceptions are
            // wrapped in ServletException, and Errors are rethrown as is.
            lastFilterException = err;
            lastFilterExceptionTime = BAbsTime.now();

            //wrap any mission critical exceptions or errors as servlet exceptions
            if(err instanceof Exception)
              throw new ServletException(err);
            //noinspection ProhibitedExceptionThrown
            throw err;
          }
        }
      }
    }

    //
    // If we aren't using a cached version then chain as we normally would
    //
    if(!written)
    {
      // If niagara.target was replaced above, the rest of the chain serves the cached bytes
      // instead of the original file.
      chain.doFilter(request, response);
    }
  }

  @Override
  public void destroy()
  {
    // Clear the cache out on web server shutdown
    //--------------------------------------------------------------------------
    try
    {
      if(cache != null)
      {
        // cache is null when caching was disabled at init.
        cache.clear();
      }
    }
    catch(IOException err)
    {
      log.log(Level.WARNING, "Error clearing cache", err);
    }

    // Clear any spies updated during the init
    //--------------------------------------------------------------------------
    SpyDir spy = (SpyDir)Spy.ROOT.find(WEB_FILE_CACHE_SPY_NAME);
    if(spy != null)
    {
      spy.remove(cacheName);
    }
  }

  ////////////////////////////////////
  // Implementation
  ////////////////////////////////////

  /**
   * Helper method to see if web file caching is disabled. Checks
   * for both the generic property and the ones for the specific
   * instance in the config.
   */
  private static boolean isWebCacheDisabled(String cacheName)
  {
    //Dual check system properties for disable filecache flag
    String disabledSysProp = AccessController.doPrivileged((PrivilegedAction<String>)() -> System.getProperty("web.filecache." + cacheName + ".disable"));
    // The per-instance property wins whenever it is set. "web.filecache.X.disable=false" enables
    // caching even when "web.filecache.disable" is true.
    boolean disabled;
    if (disabledSysProp == null)
    {
      disabled = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> Boolean.getBoolean("web.filecache.disable"));
    }
    else
    {
      // Any value other than "true" (ignoring case) counts as false.
      disabled = Boolean.valueOf(disabledSysProp);
    }

    return disabled;
  }

  /**
   * Helper method to see if gzip should be enabled.
   *
   * We don't gzip already gzipped things
   * We don't gzip if we already compressed the response itself
   *
   * @return {@code true} if the response through {@code response} should
   * be gzipped.
   */
  private boolean isGzipEnabled(BObject object, HttpServletRequest request, HttpServletResponse response)
  {
    // The Accept-Encoding check is a plain substring match on "gzip".
    return !disableGzip && //Check the system property first
      !(object instanceof BIGzipFile) && //We don't gzip already gzipped things
      Objects.toString(response.getHeader("Content-Encoding"), "").isEmpty() &&//Dont gzip if response is encoded already (for example, by another filter)
      Objects.toString(request.getHeader("Accept-Encoding"), "").contains("gzip");//user can handle gzip
  }

  ////////////////////////////////////
  // Commands Availble via Spy
  ////////////////////////////////////

  /**
   * Clear the files
   */
  private void clear() throws IOException
  {
    log.info("Web File Cache cleared");
    getCache().clear();
    // This also drops the recorded exception, so the spy page stops showing it.
    lastFilterException = null;
    lastFilterExceptionTime = null;
  }

  ////////////////////////////////////
  // Spy
  ////////////////////////////////////
  private String getSpyPath()
  {
    return new StringBuilder("/").append(WEB_FILE_CACHE_SPY_NAME).append("/").append(getCacheName()).toString();
  }

  /**
   * Spy page for one filter instance, with a "clear" child that runs clear() when viewed.
   */
  private final class WebFileCacheSpy extends SpyDir
  {
    WebFileCacheSpy()
    {
      super();
      add("clear", new ClearCacheSpy());
    }

    @Override
    public void write(SpyWriter out) throws Exception
    {
      out.startProps()
        .prop("Cache name", Encode.forHtml(cacheName))
        .prop("Cache disabled", disableCache)
        .prop("Gzip disbled", disableGzip)
        .prop("Cache pattern", cachePattern != null ? Encode.forHtml(cachePattern.pattern()) : "--match everything--")
        .endProps();

      //Clear link
      //--------------------------------------------------------------------------
      if(cache != null)
      {
        cache.spy(out);
        // The link name carries a CSRF token, which find() checks before resolving it to the
        // "clear" child.
        out.w("<b><a href='" + getSpyPath() + "/" + SpyWriter.addCsrfToken("clear") + "'>Clear</a></b><br/><br/>");
      }

      if(lastFilterException != null)
      {
        //Write error stack
        StringBuilder stackTrace = new StringBuilder(Encode.forHtml(lastFilterException.getMessage()));
        for(StackTraceElement line : lastFilterException.getStackTrace())
        {
          stackTrace.append("&nbsp;&nbsp;").append(line.toString()).append("<br />");
        }

        out.startProps("Last Exception from doFilter()");

        out.prop("Timestamp", lastFilterExceptionTime);
        out.prop("Exception", stackTrace.toString());
        out.endProps();
      }
    }

    @Override
    public Spy find(String name)
    {
      // A name holding a valid token for "clear" is mapped back to the plain child name.
      if(SpyWriter.verifyNameAndCsrfToken(name, "clear"))
      {
        return super.find("clear");
      }
      else
      {
        // The plain name finds nothing, so only the link with the token clears the cache.
        return "clear".equals(name) ? null : super.find(name);
      }
    }

  }

  /**
   * Clear the cache of files
   */
  final class ClearCacheSpy extends SpyDir
  {
    @Override
    public void write(SpyWriter out)
    {
      try
      {
        clear();
        out.w("<b>Web File Cache Clear Complete</b>");
        out.w("<br/>");
        out.w("<br/>");
        out.w("<b><a href='" + getSpyPath() + "'>return to Web File Cache</a></b>");
      }
      catch(IOException ioe)
      {
        out.w("<b>Web File Cache Clear Failed</b>");
        out.w("<br/>");
        out.w("<p>").w(Encode.forHtml(ioe.getMessage())).w("</p>");
        out.w("<br/>");
        out.w("<b><a href='" + getSpyPath() + "'>return to Web File Cache</a></b>");

        //Only dump stack if fine logging is enabled
        //--------------------------------------------------------------------------
        if(log.isLoggable(Level.FINE))
        {
          // The stack trace is logged only when FINE logging is enabled. Otherwise only the
          // message line is logged.
          log.log(Level.WARNING, "Web File Cache Clear failed", ioe);
        }
        else
        {
          log.log(Level.WARNING, "Web File Cache Clear failed");
        }
      }
    }
  }

  ////////////////////////////////////
  // Accessors
  ////////////////////////////////////
  public String getCacheName()
  {
    return cacheName;
  }

  public FileCache getCache()
  {
    return cache;
  }

  public void setCache(FileCache cache)
  {
    this.cache = cache;
  }

  public Logger getLog()
  {
    return log;
  }

  public boolean isCacheDisabled()
  {
    return disableCache;
  }

  public boolean isGzipDisabled()
  {
    return disableGzip;
  }

  public Pattern getCachePattern()
  {
    return cachePattern;
  }

  ////////////////////////////////////
  // Attributes
  ////////////////////////////////////

  //Cache of in flight requests
  //The key is the full uri for the entry, while the value is something to lock against
  //noinspection TypeMayBeWeakened
  private Map<String, Object> monitorMap = new ConcurrentHashMap<>();

  //Cache storage backing
  private FileCache cache;
  public static final String CACHE_PATTERN_PARAM_NAME = "pattern";
  private Pattern cachePattern;
  private String cacheName = "";
  public static final String CACHE_TYPE_PARAM_NAME = "cacheType";

  //Cache flags
  private boolean disableCache;
  private boolean disableGzip;

  private Logger log;

  /**
   * Holds the last unexpected Throwable from doFilter, shown on the spy page until clear() runs.
   */
  private Throwable lastFilterException;
  private BAbsTime lastFilterExceptionTime;

  private static final Pattern FILE_PATTERN = Pattern.compile(".*/(.+)\\.(.+)$");
  private static final String WEB_FILE_CACHE_SPY_NAME = "webFileCache";
}
