/*
 * Reports and resets how long the caller's existing Niagara session has left before it times out,
 * answering as plain text. GET only reads the remaining time. POST first resets the timeout using
 * an optional numeric offset parameter and then reads the remaining time, so the reply reflects
 * the reset. Both share one guard: a request without a NiagaraSession is logged and answered with
 * status 500.
 */
package com.tridium.web.servlets;

import com.tridium.session.NiagaraSession;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that handles request and responses to the session timeout API
 *
 */
public class SessionTimeoutServlet extends HttpServlet
{

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    long timeout = -1;
    // Passing false means no session is created. With no session this returns null, null fails the
    // instanceof check below, and so a call without a session ends in the error branch.
    HttpSession session = req.getSession(false);

    if (session instanceof NiagaraSession)
    {
      timeout = ((NiagaraSession) session).getSessionTimeRemaining();
    }
    else
    {
      sendError(resp, "Invalid session: Not a Niagara session");
    }

    resp.setContentType("text/plain");
    resp.getWriter().print(timeout);
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    long timeout = -1;
    HttpSession session = req.getSession(false);

    if (session instanceof NiagaraSession)
    {
      long offsetL = 0;
      String offset = req.getParameter("offset");

      if (offset != null)
      {
        try
        {
          // A missing or unparsable offset, such as "abc", leaves offsetL at 0, and that 0 is
          // still passed to resetSessionTimeout.
          offsetL = Long.parseLong(offset);
        }
        catch (NumberFormatException e)
        {
          // Ignore; the offset stays 0
        }
      }

      NiagaraSession nSession = (NiagaraSession) session;
      nSession.resetSessionTimeout(offsetL);
      timeout = nSession.getSessionTimeRemaining();
    }
    else
    {
      sendError(resp, "Invalid session: Not a Niagara session");
    }

    resp.setContentType("text/plain");
    resp.getWriter().print(timeout);
  }

  /**
   * Helper method to send a simple error code as a response
   * @param resp the HttpServletResponse
   * @param error The error message to log
   * @throws IOException
   */
  private void sendError(HttpServletResponse resp, String error)
    throws IOException
  {
    log(error);
    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
  }

  private static final long serialVersionUID = -9090388398110960534L;

}
