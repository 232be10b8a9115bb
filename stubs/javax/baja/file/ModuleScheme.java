// Stand-in for the host framework: "module://name/path" ords, the classpath resources of a module.
package javax.baja.file;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdScheme;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BModule;

public class ModuleScheme implements OrdScheme
{
  public OrdQuery parse(String scheme, String body)
  {
    return new FilePath(scheme, body);
  }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    FilePath path = (FilePath)query;
    BIFile file = modules.computeIfAbsent(path.getAuthority(), BModule::new).findFile(path);
    if (file == null) throw new UnresolvedException("No such module file: " + path);
    return new OrdTarget(base, file.asObject());
  }

  /** One file space per module name; an unknown module is not kept. */
  private static final Map<String, BModule> modules = new ConcurrentHashMap<>();
}
