/*
 * Declares three builds that share one minified file: a core build, an app build that depends on
 * core by type, and a page build that depends on the app and an unknown id by name. It then checks
 * lookup by id, dependency resolution, the order of build ids a page loads, the webdev system
 * property switch, and the constructor's argument checks.
 */
package javax.baja.web.js;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Optional;
import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import org.junit.Test;

/** JavaScript builds as another module defines them. */
public class BJsBuildTest
{
  /**
   * The same ord array is handed to all three builds and to the JsInfo check.
   */
  static final BOrd[] FILES = { BOrd.make("module://web/rc/x.built.min.js") };

  public static final class BCoreBuild extends BJsBuild
  {
    public static final Type TYPE = Sys.loadType(BCoreBuild.class);
    public static final BCoreBuild INSTANCE = new BCoreBuild();
    private BCoreBuild() { super("testCore", FILES); }
  }

  public static final class BAppBuild extends BJsBuild
  {
    public static final Type TYPE = Sys.loadType(BAppBuild.class);
    public static final BAppBuild INSTANCE = new BAppBuild();
    /**
     * Here the dependency is given as a Type, which must resolve to the core build's singleton.
     */
    private BAppBuild() { super("testApp", FILES, new Type[] { BCoreBuild.TYPE }); }
  }

  public static final class BPageBuild extends BJsBuild
  {
    public static final Type TYPE = Sys.loadType(BPageBuild.class);
    public static final BPageBuild INSTANCE = new BPageBuild();
    /**
     * The name noSuchBuild matches no build, and the assertion on getDependentBuilds shows such
     * names are left out instead of failing.
     */
    private BPageBuild() { super("testPage", FILES, new String[] { "testApp", "noSuchBuild" }); }
  }

  @Test
  public void buildsAreFoundByIdWithTheirDependencies()
  {
    assertSame(BAppBuild.INSTANCE, BJsBuild.forId("testApp").get());
    assertEquals(Optional.empty(), BJsBuild.forId("noSuchBuild"));
    assertArrayEquals(new BJsBuild[] { BCoreBuild.INSTANCE }, BAppBuild.INSTANCE.getDependentBuilds());
    assertArrayEquals(new BJsBuild[] { BAppBuild.INSTANCE }, BPageBuild.INSTANCE.getDependentBuilds());
    // as a view's page loads them
    assertEquals(Arrays.asList("testCore", "testApp"), Arrays.asList(JsInfo.make(FILES[0], BAppBuild.TYPE).getBuiltJsIds()));

    // Writing into the returned array must not change what the next getBuiltFiles call returns,
    // which the following assertion requires.
    BPageBuild.INSTANCE.getBuiltFiles()[0] = BOrd.NULL;
    assertFalse(BPageBuild.INSTANCE.getBuiltFiles()[0].isNull());
  }

  @Test
  public void devModeFollowsWebDev()
  {
    assertFalse(BAppBuild.INSTANCE.isWebDevEnabled());
    // The property name is webdev. followed by the build id, so only the app build turns dev mode
    // on, while the core build it depends on stays off.
    System.setProperty("webdev.testApp", "true");
    try
    {
      assertTrue(BAppBuild.INSTANCE.isWebDevEnabled());
      assertFalse(BCoreBuild.INSTANCE.isWebDevEnabled());
    }
    finally
    {
      // System properties outlive the test, so the flag is cleared in finally to keep later tests
      // out of dev mode.
      System.clearProperty("webdev.testApp");
    }
  }

  @Test
  public void constructorChecksItsArguments()
  {
    // Each case must throw IllegalArgumentException: a null id, an empty file array, a null file
    // array, the base BJsBuild type itself as a dependency, a type that is not a build, and a null
    // type.
    for (Runnable r : new Runnable[] { () -> new BJsBuild(null, FILES) {}, () -> new BJsBuild("a", new BOrd[0]) {},
      () -> new BJsBuild("a", null, new String[0]) {}, () -> new BJsBuild("a", FILES, new Type[] { BJsBuild.TYPE }) {},
      () -> new BJsBuild("a", FILES, new Type[] { BOrd.TYPE }) {}, () -> new BJsBuild("a", FILES, new Type[] { null }) {} })
    {
      try { r.run(); fail(); } catch (IllegalArgumentException expected) {}
    }
  }
}
