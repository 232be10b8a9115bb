// Stand-in for the host framework: "file:" ords; "^a/b" is a/b in the station home.
package javax.baja.file;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdScheme;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;

public class FileScheme implements OrdScheme
{
  public OrdQuery parse(String scheme, String body)
  {
    return new FilePath(scheme, body);
  }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    FilePath path = (FilePath)query;
    BIFile file = getSpace(path).findFile(path);
    if (file == null) throw new UnresolvedException("No such file: " + path);
    return new OrdTarget(base, file.asObject());
  }

  /** The file space the path is in: the station home's. */
  protected BFileSpace getSpace(FilePath path)
  {
    return spaces.computeIfAbsent(Sys.getStationHome(), BFileSpace::new);
  }

  /** The file space of each station home. */
  private static final Map<File, BFileSpace> spaces = new ConcurrentHashMap<>();
}
