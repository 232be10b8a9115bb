// Stand-in for the host framework: "slot:/a/b", a path of names through the component tree.
package javax.baja.naming;

import java.security.AccessControlException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

final class SlotScheme implements OrdScheme
{
  public OrdTarget resolve(OrdTarget base, OrdQuery q)
  {
    String body = q.getBody();
    BObject obj = base.get();
    // an absolute path, or one from something other than a component, starts at the station
    if (body.startsWith("/") || !(obj instanceof BComponent)) obj = Sys.getStation();
    for (String name : body.split("/"))
    {
      if (name.isEmpty()) continue;
      BValue v = obj instanceof BComponent ? ((BComponent)obj).get(name) : null;
      if (v == null) throw new UnresolvedException("Slot not found: " + body);
      obj = v;
    }
    OrdTarget t = new OrdTarget(base, obj);
    // a user may only reach components with some permission on them
    if (t.getUser() != null && t.getPermissions().isNone())
      throw new AccessControlException("No permission on " + body);
    return t;
  }
}
