// Stand-in for the host framework: a diagnostic page of the spy tree.
package javax.baja.spy;

public abstract class Spy
{
  public abstract void write(SpyWriter out) throws Exception;

  /** The child of the given name; none here. */
  public Spy find(String name)
  {
    return null;
  }

  /** The root of the spy tree, the "spy:/" page. */
  public static final SpyDir ROOT = new SpyDir();
}
