package javax.baja.web.js;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

/**
 * JsInfo describes the JavaScript of an agent: the module file of its code and, when it has one,
 * the build that holds that code ready to load.
 */
public final class JsInfo
{
  private JsInfo(BOrd jsOrd, BJsBuild build)
  {
    this.jsOrd = jsOrd;
    this.build = build;
  }

  /**
   * Info for the JavaScript module file at the ord, without a build.
   */
  public static JsInfo make(BOrd jsOrd)
  {
    return new JsInfo(jsOrd, null);
  }

  /**
   * Info for the JavaScript module file at the ord, built by the build of the given type.
   */
  public static JsInfo make(BOrd jsOrd, Type buildType)
  {
    return new JsInfo(jsOrd, (BJsBuild)buildType.getInstance());
  }

  /**
   * The RequireJS id of the code: "module://web/rc/x.js" is "nmodule/web/rc/x".
   */
  public String getJsId()
  {
    String s = jsOrd.toString();
    s = s.substring(s.indexOf("://") + 3);
    return "nmodule/" + (s.endsWith(".js") ? s.substring(0, s.length() - 3) : s);
  }

  /**
   * True when the code is loaded from its build, that is when it has one not in development mode.
   */
  public boolean hasBuiltJs()
  {
    return build != null && !build.isWebDevEnabled();
  }

  /**
   * The ids of the builds to load: those the build depends on, then the build's own.
   */
  public String[] getBuiltJsIds()
  {
    Set<String> ids = new LinkedHashSet<>();
    if (build != null)
    {
      for (BJsBuild dep : build.getDependentBuilds()) ids.add(dep.getId());
      ids.add(build.getId());
    }
    return ids.toArray(new String[0]);
  }

  private final BOrd jsOrd;
  private final BJsBuild build;
}
