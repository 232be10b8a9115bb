// Stand-in for the host framework: an agent that writes its target out as a file of one mime type.
package javax.baja.file;

import javax.baja.agent.BIAgent;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BExporter extends BSingleton implements BIAgent
{
  public abstract String getFileMimeType();

  public abstract void export(OrdTarget op) throws Exception;

  public static final Type TYPE = Sys.loadType(BExporter.class);
}
