// Stand-in for the host framework: an ord that names nothing.
package javax.baja.naming;

public class UnresolvedException extends RuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
