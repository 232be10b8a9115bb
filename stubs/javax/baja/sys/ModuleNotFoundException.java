// Stand-in for the host framework: thrown for an ord into a module that is not installed.
package javax.baja.sys;

public class ModuleNotFoundException extends RuntimeException
{
  public ModuleNotFoundException(String moduleName)
  {
    super("Module not found: " + moduleName);
    this.moduleName = moduleName;
  }

  public String getModuleName() { return moduleName; }

  private final String moduleName;
}
