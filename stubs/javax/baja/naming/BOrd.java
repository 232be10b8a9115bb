// Stand-in for the host framework: an ord, a chain of "scheme:body" queries joined by "|" that
// resolves to an object through the scheme of each query.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.file.FileScheme;
import javax.baja.file.ModuleScheme;
import javax.baja.spy.SpyScheme;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd extends BValue
{
  private BOrd(String s) { this.s = s; }

  public static BOrd make(String s) { return s == null || s.isEmpty() ? NULL : new BOrd(s.trim()); }

  public static BOrd make(BOrd base, String child) { return make(base, make(child)); }

  public static BOrd make(BOrd base, BOrd child)
  {
    if (base.isNull()) return child;
    if (child.isNull()) return base;
    return make(base.s + "|" + child.s);
  }

  public boolean isNull() { return s.isEmpty() || s.equals("null"); }

  /** The queries, split on "|"; a part without "scheme:" does not parse. */
  public OrdQuery[] parse()
  {
    List<OrdQuery> list = new ArrayList<>();
    if (isNull()) return new OrdQuery[0];
    for (String part : s.split("\\|"))
    {
      int colon = part.indexOf(':');
      String scheme = colon < 0 ? "" : part.substring(0, colon).trim();
      if (!scheme.matches("[a-zA-Z][a-zA-Z0-9]*")) throw new SyntaxException("Invalid ord: " + s);
      String body = part.substring(colon + 1);
      OrdScheme handler = schemes.get(scheme);
      list.add(handler != null ? handler.parse(scheme, body) : new BasicQuery(scheme, body));
    }
    return list.toArray(new OrdQuery[0]);
  }

  /** Drops what the last host or session query makes unneeded. */
  public BOrd normalize()
  {
    OrdQuery[] q = parse();
    int start = 0;
    for (int i = 0; i < q.length; i++)
      if (q[i].getScheme().equals("local") || q[i].getScheme().equals("station")) start = i;
    StringBuilder sb = new StringBuilder();
    for (int i = start; i < q.length; i++)
      sb.append(i > start ? "|" : "").append(q[i]);
    return make(sb.toString());
  }

  /** This ord without its host and station queries. */
  public BOrd relativizeToSession()
  {
    StringBuilder sb = new StringBuilder();
    for (OrdQuery q : parse())
    {
      if (q.getScheme().equals("local") || q.getScheme().equals("station")) continue;
      sb.append(sb.length() > 0 ? "|" : "").append(q);
    }
    return make(sb.toString());
  }

  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    OrdTarget target = new OrdTarget(base, cx, this);
    for (OrdQuery q : parse())
    {
      OrdScheme scheme = schemes.get(q.getScheme());
      if (scheme == null) throw new UnresolvedException("Unknown scheme: " + q.getScheme());
      try
      {
        target = scheme.resolve(target, q);
      }
      catch (RuntimeException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new UnresolvedException(e.toString());
      }
    }
    return target;
  }

  public BObject get(BObject base, Context cx) { return resolve(base, cx).get(); }

  public BObject get() { return get(BLocalHost.INSTANCE, null); }

  public BValue decodeFromString(String text) { return make(text); }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);
  public static final BOrd NULL = new BOrd("null");

  /**
   * Only the schemes put here resolve in this stub, and any other name throws UnresolvedException.
   * The framework itself finds its ord schemes among the types that its installed modules
   * register, so it has no fixed table like this one.
   */
  static final Map<String, OrdScheme> schemes = new ConcurrentHashMap<>();
  static
  {
    schemes.put("local", (base, q) -> new OrdTarget(base, BLocalHost.INSTANCE));
    schemes.put("station", (base, q) -> new OrdTarget(base, Sys.getStation()));
    schemes.put("slot", new SlotScheme());
    schemes.put("view", new OrdScheme()
    {
      public OrdQuery parse(String scheme, String body) { return new ViewQuery(body); }
      public OrdTarget resolve(OrdTarget base, OrdQuery q) { return base.withViewQuery((ViewQuery)q); }
    });
    schemes.put("sql", (base, q) -> { throw new UnresolvedException("sql queries are not resolved here"); });
    schemes.put("file", new FileScheme());
    schemes.put("module", new ModuleScheme());
    schemes.put("spy", new SpyScheme());
  }

  private final String s;
}
