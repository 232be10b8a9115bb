// Stand-in for the host framework: an authentication failed or was asked for wrongly.
package javax.baja.security;

public class AuthenticationException
  extends SecurityException
{
  public AuthenticationException(String message)
  {
    super(message);
  }

  private static final long serialVersionUID = 1L;
}
