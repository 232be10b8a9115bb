/*
 * Renders the error page for failed requests, logging the failure and writing an HTML-escaped 500
 * message. It reads the exception and request URI that the servlet container places in request
 * attributes, logs them, and then decides whether to include the stack trace. The trace is written
 * only when the web service allows it, the request carries a context with a user, and the
 * exception chain holds no security exception. Otherwise only the generic lexicon message follows
 * the status line.
 */
package com.tridium.web.servlets;

import com.tridium.util.ThrowableUtil;

import java.io.IOException;
import java.util.Optional;

import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.owasp.encoder.Encode;

/**
 * Handles default handling of errors to prevent exposing a stack trace
 *
 *
 */
public class WebErrorHandler extends HttpServlet
{

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    boolean isSecurityException = false;
    boolean showTrace = false;

    // Determine if has a security exception in tree
    Throwable throwable = (Throwable) req.getAttribute("javax.servlet.error.exception");

    if (ThrowableUtil.toSecurity(throwable).isPresent())
    {
      isSecurityException = true;
    }

    // Gives the server error text followed by " at " and the failing URI, such as " at /ord/x". A
    // missing URI attribute is formatted as "null".
    String message = String.format("%1$s at %2$s", WEB_SERVER_ERROR, req.getAttribute("javax.servlet.error.request_uri"));

    if (throwable != null)
    {
      getServletContext().log(message, throwable);
    }
    else
    {
      getServletContext().log(message);
    }

    Optional<BIService> webService = Sys.findService(BWebService.TYPE);

    if (webService.isPresent())
    {
      showTrace = ((BWebService) webService.get()).getShowStackTrace();
    }

    // Do not render stack trace without a valid user context
    Context ctx = (Context) req.getAttribute("niagara.context");

    if (ctx == null || ctx.getUser() == null)
    {
      showTrace = false;
    }

    if (showTrace && !isSecurityException)
    {

      // Output a static string and the stack trace
      resp.getWriter().write(Encode.forHtml(HTTP_500_ERROR + ThrowableUtil.dumpToString(throwable)));

    }
    else
    {
      resp.getWriter().write(Encode.forHtml(HTTP_500_ERROR + WEB_SERVER_ERROR));
    }

  }

  private static String WEB_SERVER_ERROR = Lexicon.make("web").get("web.server.error");
  private static String HTTP_500_ERROR = "HTTP ERROR: 500\n";
}
