// Stand-in for the host framework: adds the current subject to an access control context.
package com.tridium.nre.util;

import java.security.AccessControlContext;
import java.security.AccessController;
import javax.security.auth.Subject;
import javax.security.auth.SubjectDomainCombiner;

public final class SecurityManagerUtil
{
  private SecurityManagerUtil() {}

  @SuppressWarnings("removal")
  public static AccessControlContext addSubjectToContext(AccessControlContext context)
  {
    Subject subject = Subject.getSubject(AccessController.getContext());
    return subject == null ? context : new AccessControlContext(context, new SubjectDomainCombiner(subject));
  }
}
