// Stand-in for the host framework: a single sign-on scheme, which ends at its redirect URL.
package javax.baja.authn;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSSOAuthenticationScheme
  extends BAuthenticationScheme
{
  public BSSOAuthenticationScheme(String loginRedirectURL)
  {
    this.loginRedirectURL = loginRedirectURL;
  }

  /**
   * Where the browser is sent to sign in with this scheme.
   */
  public String getLoginRedirectURL() { return loginRedirectURL; }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSSOAuthenticationScheme.class);

  private final String loginRedirectURL;
}
