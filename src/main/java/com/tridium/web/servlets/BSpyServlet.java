/*
 * Renders a spy page as HTML for a web op whose target is a BSpy. doGet takes the last FilePath
 * among the op's ORD queries for the breadcrumb links, then writes a page head that loads an
 * activity-monitor script and the spy stylesheet, a navigation bar with the station name and local
 * host, and finally hands the body to the Spy's own write method through a SpyWriter.
 */
package com.tridium.web.servlets;

import com.tridium.nre.util.IPAddressUtil;

import java.net.InetAddress;

import javax.baja.file.FilePath;
import javax.baja.naming.OrdQuery;
import javax.baja.spy.BSpy;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;

public class BSpyServlet extends BServletView
{

  protected BSpyServlet() {}

  public static final BSpyServlet INSTANCE = new BSpyServlet();

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSpyServlet.class);

  public void doGet(WebOp c) 
    throws Exception
  {
    FilePath path = null;
    OrdQuery[] q = c.getOrdQueries();
    // Scanning from the end makes the last FilePath win when the ORD holds several queries, so the
    // innermost spy path is used.
    for (int i = q.length-1; i >=0; --i)
    {
      if (q[i] instanceof FilePath)
      {
        path = (FilePath)q[i];
        break;
      }
    }

    Spy spy = ((BSpy)(Object)c.get()).get();
    c.setContentType("text/html");
    SpyWriter out = new SpyWriter(c.getHtmlWriter(), path, c);
    
    out.w("<!DOCTYPE html>");
    out.w("<html><head>");
    out.w("<script type='text/javascript' src='module://web/rc/util/activityMonitor.js'></script>");
    out.w("<script>");
    out.w("function startMonitor(){");
    out.w("window.activityMonitor.start();");
    out.w("}");
    out.w("</script>");
    out.w("<link rel='stylesheet' href='module://web/rc/spy/spy.css' type='text/css'/>");
    out.w("</head><body onload='startMonitor()'>");
    out.w("<div class='spy-container'>");

    out.w("<div class='spy-nav-container'>");
    out.w("<table width='100%' class='spy-nav'><tr><td class='spy-nav-index'>");
    out.a("/", "Index");
    // x accumulates the path prefix so each crumb links to its own depth; for path a/b the links
    // are /a labelled a and /a/b labelled b.
    String x = "";
    for (int i=0; i<path.depth(); ++i)
    {
      x = x + "/" + path.nameAt(i);
      out.w(" | ").a(x, path.nameAt(i));
    }
    out.w("</td><td class='spy-nav-station'>");
    // Any failure getting the station name or host is swallowed, leaving the station cell empty
    // rather than failing the page.
    try
    {
      String stationName = Sys.getStation().getStationName();
      String localHostString;
      try
      {
        // This asks for the local address that faces the requesting client; if parsing or the
        // lookup throws, the fallback passes null instead.
        InetAddress remoteAddress = IPAddressUtil.numericStringToInetAddress(c.getRequest().getRemoteAddr());
        InetAddress localhost = Sys.getLocalHost(remoteAddress);
        localHostString = localhost.toString();
      }
      catch(Exception ignored)
      {
        localHostString = Sys.getLocalHost(null).toString();
      }
      out.w(stationName + " [" + localHostString + "]");
    }
    catch(Throwable ignored) {}

    out.w("</tr></table>");
    out.w("</div>");

    out.w("<hr>");
    spy.write(out);
    out.w("</div></body></html>");
    out.flush();
  }
}
