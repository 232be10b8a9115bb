/*
 * Checks that a LoginServlet can be built normally, but that its constructor throws
 * SecurityException once the security manager refuses the UNAUTHENTICATED_SERVLET permission.
 */
package javax.baja.web.servlets;

import static org.junit.Assert.*;

import com.tridium.nre.security.NiagaraBasicPermission;
import com.tridium.web.servlets.LoginServlet;
import java.security.Permission;
import org.junit.Test;

/** The sign-in servlets are made only by code allowed UNAUTHENTICATED_SERVLET. */
public class UnauthenticatedServletTest
{
  @Test
  @SuppressWarnings("removal")
  public void deniedPermissionRefusesInstantiation()
  {
    new LoginServlet();
    System.setSecurityManager(new SecurityManager()
    {
      public void checkPermission(Permission p)
      {
        // Only this one permission is refused, so every other check passes, including the one
        // needed to remove the manager again.
        if (p.equals(new NiagaraBasicPermission("UNAUTHENTICATED_SERVLET"))) throw new SecurityException("denied");
      }
    });
    try
    {
      new LoginServlet();
      fail();
    }
    catch (SecurityException expected)
    {
    }
    finally
    {
      // Removed in finally so that later tests run without the refusing manager.
      System.setSecurityManager(null);
    }
  }
}
