// Stand-in for the host framework: finds the web sessions by their super id.
package com.tridium.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.user.BUser;
import javax.security.auth.Subject;

public final class SessionManager
{
  /**
   * A subject holding the session's user as its principal, null when the session is unknown or
   * nobody is signed in.
   */
  public static Subject getAuthenticatedSubjectFromSession(String superId)
  {
    NiagaraSession session = sessions.get(superId);
    BUser user = session == null ? null : session.getUser();
    if (user == null) return null;
    Subject subject = new Subject();
    subject.getPrincipals().add(user);
    subject.setReadOnly();
    return subject;
  }

  static final Map<String, NiagaraSession> sessions = new ConcurrentHashMap<>();
}
