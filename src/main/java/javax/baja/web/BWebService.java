package javax.baja.web;

import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * The station's web service: the settings of the web server's pages and files.
 */
@NiagaraType
@NiagaraSlots(
        properties =
        {
                @NiagaraProperty(name = "loginTemplate", type = "BTypeSpec", defaultValue = "BTypeSpec.NULL"),
                @NiagaraProperty(name = "xFrameOptions", type = "BXFrameOptionsEnum", defaultValue = "BXFrameOptionsEnum.sameorigin"),
                @NiagaraProperty(name = "cacheConfig", type = "BCacheConfig", defaultValue = "new BCacheConfig()"),
                @NiagaraProperty(name = "favicon", type = "BOrd", defaultValue = "BOrd.NULL"),
                @NiagaraProperty(name = "logo", type = "BOrd", defaultValue = "BOrd.make(\"module://web/com/tridium/web/rc/logo.png\")"),
                @NiagaraProperty(name = "loginCss", type = "BOrd", defaultValue = "BOrd.make(\"module://web/com/tridium/web/rc/login.css\")"),
                @NiagaraProperty(name = "rememberUserIdCookie", type = "boolean", defaultValue = "true"),
                @NiagaraProperty(name = "showStackTrace", type = "boolean", defaultValue = "false")
        }
)
public class BWebService extends BComponent implements BIService
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "loginTemplate"
////////////////////////////////////////////////////////////////

  /*
    Type of the login template; a null spec selects the default template.
   */
  public static final Property loginTemplate = newProperty(0, BTypeSpec.NULL, null);
  public BTypeSpec getLoginTemplate() { return (BTypeSpec)get(loginTemplate); }
  public void setLoginTemplate(BTypeSpec v) { set(loginTemplate, v, null); }

////////////////////////////////////////////////////////////////
// Property "xFrameOptions"
////////////////////////////////////////////////////////////////

  /*
    Value of the x-frame-options header sent with every response.
   */
  public static final Property xFrameOptions = newProperty(0, BXFrameOptionsEnum.sameorigin, null);
  public BXFrameOptionsEnum getXFrameOptions() { return (BXFrameOptionsEnum)get(xFrameOptions); }
  public void setXFrameOptions(BXFrameOptionsEnum v) { set(xFrameOptions, v, null); }

////////////////////////////////////////////////////////////////
// Property "cacheConfig"
////////////////////////////////////////////////////////////////

  /*
    In-memory caching of served files.
   */
  public static final Property cacheConfig = newProperty(0, new BCacheConfig(), null);
  public BCacheConfig getCacheConfig() { return (BCacheConfig)get(cacheConfig); }
  public void setCacheConfig(BCacheConfig v) { set(cacheConfig, v, null); }

////////////////////////////////////////////////////////////////
// Property "favicon"
////////////////////////////////////////////////////////////////

  /*
    Image served as /favicon.ico; null serves the module's icon.
   */
  public static final Property favicon = newProperty(0, BOrd.NULL, null);
  public BOrd getFavicon() { return (BOrd)get(favicon); }
  public void setFavicon(BOrd v) { set(favicon, v, null); }

////////////////////////////////////////////////////////////////
// Property "logo"
////////////////////////////////////////////////////////////////

  /*
    Image served as /login/logo.
   */
  public static final Property logo = newProperty(0, BOrd.make("module://web/com/tridium/web/rc/logo.png"), null);
  public BOrd getLogo() { return (BOrd)get(logo); }
  public void setLogo(BOrd v) { set(logo, v, null); }

////////////////////////////////////////////////////////////////
// Property "loginCss"
////////////////////////////////////////////////////////////////

  /*
    Style sheet served as /login/loginCss.
   */
  public static final Property loginCss = newProperty(0, BOrd.make("module://web/com/tridium/web/rc/login.css"), null);
  public BOrd getLoginCss() { return (BOrd)get(loginCss); }
  public void setLoginCss(BOrd v) { set(loginCss, v, null); }

////////////////////////////////////////////////////////////////
// Property "rememberUserIdCookie"
////////////////////////////////////////////////////////////////

  /*
    Remember the user name entered at prelogin in a cookie.
   */
  public static final Property rememberUserIdCookie = newProperty(0, true, null);
  public boolean getRememberUserIdCookie() { return getBoolean(rememberUserIdCookie); }
  public void setRememberUserIdCookie(boolean v) { setBoolean(rememberUserIdCookie, v, null); }

////////////////////////////////////////////////////////////////
// Property "showStackTrace"
////////////////////////////////////////////////////////////////

  /*
    Show the stack trace on the error page to signed-in users.
   */
  public static final Property showStackTrace = newProperty(0, false, null);
  public boolean getShowStackTrace() { return getBoolean(showStackTrace); }
  public void setShowStackTrace(boolean v) { setBoolean(showStackTrace, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebService.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// License
////////////////////////////////////////////////////////////////

  /**
   * The web feature of the station's licence; throws when the licence does not hold it.
   */
  public Feature getLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("baja", "web");
  }
}
