// Stand-in for the host framework: how a remote procedure call arrived.
package javax.baja.rpc;

public enum TransportType
{
  web, fox
}
