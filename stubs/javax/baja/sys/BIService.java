// Stand-in for the host framework: marks a component as a station service.
package javax.baja.sys;

public interface BIService extends BInterface
{
}
