// Stand-in for the host framework: the single sign-on settings, read from the station's sso.* keys.
package com.tridium.authn;

import java.util.Properties;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSSOConfiguration
  extends BStruct
{
  public BSSOConfiguration(Properties props)
  {
    autoAttempt = Boolean.parseBoolean(props.getProperty("sso.autoAttempt"));
    ignoreAutoIfUserCookie = Boolean.parseBoolean(props.getProperty("sso.ignoreAutoIfUserCookie"));
    rememberDomain = props.getProperty("sso.rememberDomain", "");
  }

  public boolean getAutoAttemptSingleSignOn() { return autoAttempt; }
  public boolean getIgnoreAutoSSOIfUserCookiePresent() { return ignoreAutoIfUserCookie; }
  public String getRememberMyChoiceDomain() { return rememberDomain; }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSSOConfiguration.class);

  private final boolean autoAttempt;
  private final boolean ignoreAutoIfUserCookie;
  private final String rememberDomain;
}
