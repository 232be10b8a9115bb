// Stand-in for the host framework: "spy:/a/b" walks the spy tree from its root by name.
package javax.baja.spy;

import javax.baja.file.FilePath;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdScheme;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;

public final class SpyScheme implements OrdScheme
{
  public OrdQuery parse(String scheme, String body)
  {
    return new FilePath(scheme, body);
  }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    FilePath path = (FilePath)query;
    Spy spy = Spy.ROOT;
    for (int i = 0; i < path.depth(); i++)
    {
      spy = spy.find(path.nameAt(i));
      if (spy == null) throw new UnresolvedException("Spy not found: " + path);
    }
    return new OrdTarget(base, new BSpy(spy));
  }
}
