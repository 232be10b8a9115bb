// Stand-in for the host framework: a query kept as its scheme and body text.
package javax.baja.naming;

public class BasicQuery implements OrdQuery
{
  public BasicQuery(String scheme, String body)
  {
    this.scheme = scheme;
    this.body = body;
  }

  public String getScheme() { return scheme; }
  public String getBody() { return body; }
  public String toString() { return scheme + ":" + body; }

  private final String scheme;
  private final String body;
}
