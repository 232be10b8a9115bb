package javax.baja.web.servlets;

import com.tridium.nre.security.NiagaraBasicPermission;

import java.security.Permission;

import javax.servlet.http.HttpServlet;

/**
 * <p>This abstract base class will enforce the permission named {@code UNAUTHENTICATED_SERVLET} and
 * will not be able to be instantiated by a client who does not posses {@code NiagaraBasicPermission/UNAUTHENTICATED_SERVLET}.
 */
public abstract class UnauthenticatedServlet
  extends HttpServlet
{
  /**
   * Base constructor for Unauthenticated Servlet.
   * 
   * <p> Throws a SecurityException if the {@link Permission} {@code NiagaraBasicPermission/UNAUTHENTICATED_SERVLET}
   * is denied.
   */
  protected UnauthenticatedServlet()
  {
    // Checking in the constructor means every subclass instance must pass it, since each subclass
    // constructor runs this one.
    Permission instantiatePermission = new NiagaraBasicPermission("UNAUTHENTICATED_SERVLET");
    SecurityManager sm = System.getSecurityManager();
    // With no security manager installed, the check is skipped and any subclass can be created.
    if (sm != null)
      sm.checkPermission(instantiatePermission);
  }
  
  private static final long serialVersionUID = -8739005203966614150L;

}
