// Stand-in for the host framework: what an ord resolved to, in the context it was resolved in.
package javax.baja.naming;

import javax.baja.file.BIFile;
import javax.baja.security.BPermissions;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public class OrdTarget implements Context
{
  /** The start of a resolve. */
  OrdTarget(BObject base, Context cx, BOrd ord)
  {
    this.obj = base;
    this.cx = cx;
    this.ord = ord;
  }

  /** The next step of a resolve: the same context, ord and view, another object. */
  public OrdTarget(OrdTarget base, BObject obj)
  {
    this.obj = obj;
    this.cx = base.cx;
    this.ord = base.ord;
    this.viewQuery = base.viewQuery;
  }

  protected OrdTarget(OrdTarget copy)
  {
    this(copy, copy.obj);
  }

  /** A target for an object that no ord names. */
  public static OrdTarget unmounted(BObject obj)
  {
    return new OrdTarget(obj, null, BOrd.NULL);
  }

  OrdTarget withViewQuery(ViewQuery q)
  {
    OrdTarget t = new OrdTarget(this, obj);
    t.viewQuery = q;
    return t;
  }

  public BObject get() { return obj; }
  public BOrd getOrd() { return ord; }
  public ViewQuery getViewQuery() { return viewQuery; }

  /** A file's own permissions, else the user's; without a user, none. */
  public BPermissions getPermissions()
  {
    if (obj instanceof BIFile) return ((BIFile)obj).getPermissions(cx);
    BUser user = getUser();
    return user == null ? BPermissions.none : user.getPermissions();
  }

  public boolean canRead() { return getPermissions().hasOperatorRead(); }
  public boolean canWrite() { return getPermissions().hasOperatorWrite(); }

  public BUser getUser() { return cx == null ? null : cx.getUser(); }
  public String getLanguage() { return cx == null ? null : cx.getLanguage(); }
  public BFacets getFacets() { return cx == null ? BFacets.NULL : cx.getFacets(); }

  public String toString() { return ord + " -> " + obj; }

  private final BObject obj;
  private final Context cx;
  private final BOrd ord;
  private ViewQuery viewQuery;
}
