/*
 * Checks, against the running test station, that /prelogin is served by the login template
 * configured on the web service. It also checks that the page falls back to the default template's
 * form once that setting is cleared. It confirms that the module's enums resolve by ordinal or tag
 * and reject values they do not know, and that the mobile theme and Hx profile constants give the
 * values asserted here.
 */
package javax.baja.web;

import static org.junit.Assert.*;

import com.tridium.web.BDefaultLoginTemplate;
import com.tridium.web.TestStation;
import javax.baja.naming.BOrd;
import javax.baja.sys.*;
import javax.baja.util.BTypeSpec;
import javax.baja.web.hx.BIHxProfile;
import javax.baja.web.mobile.BIMobileTheme;
import javax.servlet.http.*;
import org.junit.Test;

/** The module's enums, login template, mobile theme and Hx facets, used by a caller. */
public class WebLibraryTest
{
  /** A login template of another module. */
  public static final class BOwnTemplate extends BLoginTemplate
  {
    public static final Type TYPE = Sys.loadType(BOwnTemplate.class);
    public Type getType() { return TYPE; }
    public void write(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException { resp.getWriter().print("own page"); }
    public BOrd resourceToOrd(String name) { return BOrd.make("module://web/rc/" + name); }
  }

  @Test
  public void loginTemplateIsTheConfiguredOneElseTheDefault() throws Exception
  {
    BWebService ws = TestStation.webService();
    // With no template configured, the lookup must return the default template's singleton itself,
    // not merely an equal object.
    assertSame(BDefaultLoginTemplate.INSTANCE, BLoginTemplate.getLoginTemplate());
    try
    {
      // The nested class is selected by its type spec, and /prelogin then serves exactly the text
      // its write prints.
      ws.setLoginTemplate(BTypeSpec.make(BOwnTemplate.TYPE.getTypeSpec()));
      assertEquals("own page", TestStation.client().get("/prelogin").body());
    }
    finally
    {
      // This is reset in finally so that a failed assertion does not leave the station's web
      // service pointing at this test's template for later tests.
      ws.setLoginTemplate(BTypeSpec.NULL);
    }
    // The default form posts j_username, so finding that field shows the fallback is active again.
    assertTrue(TestStation.client().get("/prelogin").body().contains("j_username"));
  }

  @Test
  public void enumsAreMadeFromOrdinalOrTag()
  {
    assertSame(BFormFactorEnum.mini, BFormFactorEnum.make(2));
    assertSame(BFormFactorEnum.compact, BFormFactorEnum.make("compact"));
    assertSame(BJnlpDownloadPolicy.never, BJnlpDownloadPolicy.make("1"));
    assertSame(BJnlpDownloadPolicy.always, BJnlpDownloadPolicy.make(BJnlpDownloadPolicy.ALWAYS));
    assertSame(BAppletModuleCachingType.user, BAppletModuleCachingType.make("user"));
    assertSame(BAppletModuleCachingType.host, BAppletModuleCachingType.make(0));
    // Each maker must throw IllegalArgumentException here: ordinal 3 for the form factor, the
    // unknown tag sometimes, and the digit string "2" given to the caching type's tag maker.
    for (Runnable r : new Runnable[] { () -> BFormFactorEnum.make(3), () -> BJnlpDownloadPolicy.make("sometimes"),
      () -> BAppletModuleCachingType.make("2") })
    {
      try { r.run(); fail(); } catch (IllegalArgumentException expected) {}
    }
  }

  @Test
  public void mobileThemeAndHxFacets()
  {
    // The anonymous theme overrides only getType, so "Zebra" comes from the interface itself, and
    // a null context is accepted.
    assertEquals("Zebra", new BIMobileTheme() { public Type getType() { return BIMobileTheme.TYPE; } }.getBajauxThemeName(null));
    // The default passed to getb is false, so a true result shows the facets hold PREFER_HX set to
    // true.
    assertTrue(BIHxProfile.PREFER_HX_FACETS.getb(BIHxProfile.PREFER_HX, false));
  }
}
