package com.tridium.web.filters;

import com.tridium.session.NiagaraSession;
import com.tridium.session.SessionManager;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 
 * AddSubjectFilter addds the Subject for the authorized user to the call stack of doFilter in the 
 * request chain.
 *
 */
public class AddSubjectFilter implements Filter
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
   * doFilter
   *
   * @param request the servlet request
   * @param response the servlet response
   * @param chain the servlet filter chain
   * @exception IOException when an I/O failure occurs.
   * @exception ServletException when an error occurs.
   */
  public void doFilter(ServletRequest  request,
                       ServletResponse response,
                       FilterChain     chain)
    throws IOException, ServletException
  {
    // getSession() creates a session when none exists, so the instanceof check below is what
    // decides whether the subject is attached.
    HttpServletRequest req = (HttpServletRequest)request;
    HttpSession session = req.getSession();
    if (session instanceof NiagaraSession)
    {
      try
      {
        // The subject lookup runs with this filter's own permissions rather than the permissions
        // of the callers on the stack.
        AccessController.doPrivileged((PrivilegedExceptionAction<Object>)() -> {
          Subject subject = SessionManager.getAuthenticatedSubjectFromSession(
            ((NiagaraSession)session).getSuperId());
          // The rest of the chain runs under the session's subject, so permission checks further
          // down see the authenticated user.
          Subject.doAs(subject, (PrivilegedExceptionAction<Object>)() -> {
            chain.doFilter(req, response);
            return null;
          });
          return null;
        });
      }
      catch (PrivilegedActionException err)
      {
        // Checked exceptions thrown by the chain arrive wrapped in PrivilegedActionException and
        // are handed to WebUtil.
        WebUtil.handleServletPrivilegedException(err);
      }
    }
    else
    {
      chain.doFilter(req, response);
    }
  }

  /**
   * destroy
   */
  public void destroy()
  {
  }
}
