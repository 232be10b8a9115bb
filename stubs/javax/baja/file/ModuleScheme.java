// Stand-in for the host framework: "module://name/path" ords, the classpath resources of a module.
package javax.baja.file;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BModule;

public class ModuleScheme extends FileScheme
{
  /** The module the path names; an unknown module throws and is not kept. */
  @Override
  protected BFileSpace getSpace(FilePath path)
  {
    return modules.computeIfAbsent(path.getAuthority(), BModule::new);
  }

  private static final Map<String, BModule> modules = new ConcurrentHashMap<>();
}
