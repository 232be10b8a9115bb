// Stand-in for the host framework: the root of the framework's interfaces.
package javax.baja.sys;

public interface BInterface
{
  Type getType();

  default BObject asObject()
  {
    return (BObject)this;
  }
}
