// Stand-in for the host framework: a web session over the container's session, with the signed-in user and its own time-out.
package com.tridium.session;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.baja.user.BUser;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * One per container session, kept as an attribute of it. It is known to SessionManager while it
 * is bound, that is until the container session is invalidated or expires.
 */
public class NiagaraSession
  implements HttpSession, HttpSessionBindingListener
{
  public NiagaraSession(HttpSession session)
  {
    this.session = session;
    int secs = session.getMaxInactiveInterval();
    timeout = secs > 0 ? secs * 1000L : DEFAULT_TIMEOUT;
  }

  /**
   * The session of a container session, made on first use.
   */
  public static NiagaraSession of(HttpSession session)
  {
    if (session == null) return null;
    NiagaraSession s = (NiagaraSession)session.getAttribute(ATTR);
    if (s == null)
    {
      s = new NiagaraSession(session);
      session.setAttribute(ATTR, s);
    }
    return s;
  }

////////////////////////////////////////////////////////////////
// Authentication
////////////////////////////////////////////////////////////////

  public String getSuperId() { return superId; }

  /**
   * The signed-in user, or null when nobody signed in or the session timed out.
   */
  public BUser getUser() { return getSessionTimeRemaining() > 0 ? user : null; }

  public void setUser(BUser user)
  {
    this.user = user;
    resetSessionTimeout(0);
  }

////////////////////////////////////////////////////////////////
// Time-out
////////////////////////////////////////////////////////////////

  /**
   * Milliseconds until the session times out; the whole time-out while paused.
   */
  public synchronized long getSessionTimeRemaining()
  {
    if (!pauses.isEmpty()) return timeout;
    return Math.max(0, lastActivity + timeout - System.currentTimeMillis());
  }

  /**
   * Restarts the time-out as if the last activity was offsetMs ago.
   */
  public synchronized void resetSessionTimeout(long offsetMs)
  {
    lastActivity = System.currentTimeMillis() - offsetMs;
  }

  public synchronized Object pauseSessionTimeout()
  {
    Object token = new Object();
    pauses.add(token);
    return token;
  }

  /**
   * Ends the pause of the token; the time-out restarts when no pause is left.
   */
  public synchronized void resumeSessionTimeout(Object token)
  {
    if (pauses.remove(token) && pauses.isEmpty()) resetSessionTimeout(0);
  }

////////////////////////////////////////////////////////////////
// HttpSessionBindingListener
////////////////////////////////////////////////////////////////

  public void valueBound(HttpSessionBindingEvent e) { SessionManager.sessions.put(superId, this); }
  public void valueUnbound(HttpSessionBindingEvent e) { SessionManager.sessions.remove(superId); }

////////////////////////////////////////////////////////////////
// HttpSession
////////////////////////////////////////////////////////////////

  public long getCreationTime() { return session.getCreationTime(); }
  public String getId() { return session.getId(); }
  public long getLastAccessedTime() { return session.getLastAccessedTime(); }
  public ServletContext getServletContext() { return session.getServletContext(); }
  public void setMaxInactiveInterval(int secs) { session.setMaxInactiveInterval(secs); }
  public int getMaxInactiveInterval() { return session.getMaxInactiveInterval(); }
  @SuppressWarnings("deprecation")
  public javax.servlet.http.HttpSessionContext getSessionContext() { return session.getSessionContext(); }
  public Object getAttribute(String name) { return session.getAttribute(name); }
  public Object getValue(String name) { return session.getAttribute(name); }
  public Enumeration<String> getAttributeNames() { return session.getAttributeNames(); }
  @SuppressWarnings("deprecation")
  public String[] getValueNames() { return session.getValueNames(); }
  public void setAttribute(String name, Object value) { session.setAttribute(name, value); }
  public void putValue(String name, Object value) { session.setAttribute(name, value); }
  public void removeAttribute(String name) { session.removeAttribute(name); }
  public void removeValue(String name) { session.removeAttribute(name); }
  public void invalidate() { session.invalidate(); }
  public boolean isNew() { return session.isNew(); }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  static final String ATTR = NiagaraSession.class.getName();
  static final long DEFAULT_TIMEOUT = 30 * 60 * 1000L;

  private final HttpSession session;
  private final String superId = UUID.randomUUID().toString();
  private final long timeout;
  private final Set<Object> pauses = new HashSet<>();
  private long lastActivity = System.currentTimeMillis();
  private volatile BUser user;
}
