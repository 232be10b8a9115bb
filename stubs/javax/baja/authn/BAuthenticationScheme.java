// Stand-in for the host framework: a way to sign in, named by its slot in the authentication service.
package javax.baja.authn;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A plain instance is the password scheme: the sign-in form posted to /j_security_check.
 */
public class BAuthenticationScheme
  extends BComponent
{
  public String getSchemeName() { return getName(); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationScheme.class);
}
