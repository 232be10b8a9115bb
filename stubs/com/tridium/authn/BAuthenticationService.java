// Stand-in for the host framework: the authentication service, holding the station's sign-in schemes.
package com.tridium.authn;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Always has the password scheme; each sso.&lt;scheme&gt;.redirect key adds a single sign-on
 * scheme of that name.
 */
public class BAuthenticationService
  extends BComponent
  implements BIService
{
  public BAuthenticationService(Properties props)
  {
    add("password", new BAuthenticationScheme());
    for (String key : new TreeSet<>(props.stringPropertyNames()))
    {
      if (key.startsWith("sso.") && key.endsWith(".redirect") && key.length() > 13)
        add(key.substring(4, key.length() - 9), new BSSOAuthenticationScheme(props.getProperty(key)));
    }
    ssoConfiguration = new BSSOConfiguration(props);
  }

  public BSSOConfiguration getSsoConfiguration() { return ssoConfiguration; }

  public List<BAuthenticationScheme> getSupportedSchemes()
  {
    List<BAuthenticationScheme> list = new ArrayList<>();
    for (BComponent c : getChildComponents())
      if (c instanceof BAuthenticationScheme) list.add((BAuthenticationScheme)c);
    return list;
  }

  /**
   * The scheme of that name, null when there is none.
   * @throws AuthenticationException for an empty name or one with characters other than letters,
   *   digits and '_'.
   */
  public BAuthenticationScheme getAuthenticationScheme(String name)
  {
    if (name == null || !name.matches("\\w+"))
      throw new AuthenticationException("Invalid authentication scheme name: " + name);
    BValue scheme = get(name);
    return scheme instanceof BAuthenticationScheme ? (BAuthenticationScheme)scheme : null;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationService.class);

  private final BSSOConfiguration ssoConfiguration;
}
