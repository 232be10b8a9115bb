package com.tridium.web.servlets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BServletView;
import javax.baja.web.WebOp;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * A view that handles GETs (downloads) to {@link javax.baja.file.BIFile}
 */
public final class BFileDownloadView
  extends BServletView
{

  public static final BFileDownloadView INSTANCE = new BFileDownloadView();

  
  private BFileDownloadView()
  {
    // The servlet is initialized once, before any request. Its config returns whatever context the
    // latest request stored, so that context is null until doGet first runs.
    try { servlet.init(new ServletConfig()
    {
      public String getServletName() { return "fileDownloadView"; }
      public ServletContext getServletContext() { return servletContext; }
      public String getInitParameter(String s) { return null; }
      public Enumeration<String> getInitParameterNames() { return blankEnum; }
    }); }
    catch (ServletException e) { e.printStackTrace(); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileDownloadView.class);

  /////////////////////////////////////////////////////////////////
  // Request Handling
  /////////////////////////////////////////////////////////////////

  public void doGet(WebOp c) throws Exception
  {
    // set the op as the target on the request so
    // the generic web file servlet can find it
    c.getRequest().setAttribute("niagara.target", c);
    // Stored so the config above can return it. Every request overwrites this one field on the
    // shared instance.
    servletContext = c.getRequest().getServletContext();
    
    // now run the generic web file servlet
    servlet.service(c.getRequest(), c.getResponse());
  }
  
///////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////

  private final FileServlet servlet = new FileServlet();
  private ServletContext servletContext;
  /**
   * There are no init parameters, so one empty enumeration serves every call.
   */
  private static final Enumeration<String> blankEnum = Collections.enumeration(new ArrayList<String>());

}
