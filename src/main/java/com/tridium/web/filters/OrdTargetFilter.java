package com.tridium.web.filters;

import com.tridium.nre.util.SecurityManagerUtil;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.baja.naming.BLocalHost;
import javax.baja.naming.BLocalScheme;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.util.Lexicon;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * OrdTargetFilter decodes a {@link HttpServletRequest#getPathInfo} as a normalized {@link BOrd},
 * resolves the ord, and attaches the {@link OrdTarget} as an attribute to the request.
 * If an error occurs, the response with an sent error code.
 *
 */
public final class OrdTargetFilter implements Filter
{

  /**
   * Init
   * @param filterConfig the config.
   * @exception ServletException when an error occurs.
   */
  public void init(FilterConfig filterConfig) throws ServletException
  {
  }

  /**
   * destroy
   */
  public void destroy()
  {
  }


  /**
   * doFilter
   *
   * @param request the servlet request
   * @param response the servlet response
   * @param chain the servlet filter chain
   * @exception IOException when an I/O failure occurs.
   * @exception ServletException when an error occurs.
   */
  public void doFilter(ServletRequest request,
                       ServletResponse response,
                       FilterChain chain)
    throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;


    // A context with a user is required before anything is parsed. ContextFilter sets it.
    Context cx = (Context)req.getAttribute("niagara.context");
    if (cx == null || cx.getUser() == null)
    {
      log(req, "No Context available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    String query = req.getQueryString();
    String ordStr = req.getPathInfo();
    // With no path info, the whole query string is the ord, still encoded. toOrd decodes it.
    if (ordStr == null)
    {
      ordStr = query;
      query = null;
    }
    else if (ordStr.startsWith("/"))
    {
      ordStr = ordStr.substring(1, ordStr.length());
      if (query != null)
      {
        // The container splits off anything after "?", so it is decoded and rejoined. Path
        // "/slot:/a" with query "x=1" becomes "slot:/a?x=1".
        ordStr = ordStr + "?" + decodeUri(query);
      }
    }

    // Strings shorter than two characters, "" included, resolve to the local scheme ord.
    BOrd ord = ordStr != null && ordStr.length() > 1 ? toOrd(ordStr) : BLocalScheme.ORD;

    // Don't allow SQL scheme to be exposed via web ords
    OrdQuery[] queries;
    try
    {
      queries = ord.parse();
    }
    catch (Throwable e)
    {
      log(req, "Unable to parse ORD: " + ord, e);
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }
    // Every query in the ord is checked, so "sql" anywhere in the chain answers 403 before
    // resolving.
    for (OrdQuery ordQuery : queries)
    {
      if (ordQuery.getScheme().equals("sql"))
      {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }
    }

    try
    {
      // Normalize the ORD
      BOrd o = ord.normalize();
      // A context captured inside doPrivileged is cut off at this frame, so callers' permissions
      // do not narrow resolution.
      AccessControlContext privilegedContext = AccessController.doPrivileged(
        (PrivilegedAction<AccessControlContext>) AccessController::getContext);
      AccessControlContext privilegedContextWithSubject =
        SecurityManagerUtil.addSubjectToContext(privilegedContext);

      // resolve with the current subject added to the privileged context
      AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
        OrdTarget target = o.resolve(BLocalHost.INSTANCE, cx);
        req.setAttribute("niagara.target", target);
        return null;
      }, privilegedContextWithSubject);

      // The chain runs inside the try, so failures further down are also answered with 403 or 404
      // here.
      chain.doFilter(req, resp);
    }
    catch (AccessControlException a)
    {
      log(req, "Unable to resolve ORD", a);
      LocalizableRuntimeException e =
        new LocalizableRuntimeException("web", "web.ord.resolve.accessDenied",
          null, a);
      // The localized access-denied message is what the user sees. The original exception is kept
      // as the cause.
      WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_FORBIDDEN, e, cx);
    }
    catch (Throwable e)
    {
      log(req, "Unable to resolve ORD", e);
      // Any other failure, a missing target included, answers 404.
      WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_NOT_FOUND, e, cx);
    }
  }

  private void log(HttpServletRequest req, String msg)
  {
    req.getServletContext().log(msg);
  }

  private void log(HttpServletRequest req, String msg, Throwable e)
  {
    req.getServletContext().log(msg, e);
  }

  /**
   * The multi-argument URI constructor quotes illegal characters, so "slot:/a b|x" gives
   * "/ord/slot:/a%20b%7Cx".
   */
  public static String fromOrd(BOrd ord)
    throws URISyntaxException
  {
    if (ord.isNull())
    {
      return "/ord";
    }
    URI uri = new URI(null, null, "/ord/" + ord.toString(), null);
    return uri.toASCIIString();
  }

  public static BOrd toOrd(String path)
    throws UnsupportedEncodingException
  {
    if (path.isEmpty())
    {
      return BOrd.NULL;
    }
    return BOrd.make(decodeUri(path));
  }

  private static String decodeUri(String uri)
    throws UnsupportedEncodingException
  {
    // A literal "+" is escaped first so that URLDecoder keeps it instead of turning it into a
    // space. "a+b%20c" becomes "a+b c".
    return URLDecoder.decode(uri.replace("+", "%2B"), "UTF-8");
  }

  private static final Lexicon lex = Lexicon.make("web");
}
