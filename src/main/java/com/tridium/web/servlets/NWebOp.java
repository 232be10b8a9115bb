/*
 * Concrete WebOp built from an ord target, the web service, a request and a response; OrdServlet
 * reads one from the "niagara.op" request attribute.
 */
package com.tridium.web.servlets;

import javax.baja.naming.OrdTarget;
import javax.baja.web.BWebService;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebOp subclass used by the web servlets.
 */
public final class NWebOp 
  extends WebOp
{
  public NWebOp(OrdTarget base, BWebService service, HttpServletRequest req, HttpServletResponse resp)
    throws Exception
  {
    super(base, service, req, resp);
  }
}
