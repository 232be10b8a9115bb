// Stand-in for the host framework: the "local:" scheme.
package javax.baja.naming;

public final class BLocalScheme
{
  private BLocalScheme() {}

  public static final BOrd ORD = BOrd.make("local:");
}
