// Stand-in for the host framework: parses and resolves the queries of one ord scheme.
package javax.baja.naming;

public interface OrdScheme
{
  default OrdQuery parse(String scheme, String body)
  {
    return new BasicQuery(scheme, body);
  }

  OrdTarget resolve(OrdTarget base, OrdQuery query) throws Exception;
}
