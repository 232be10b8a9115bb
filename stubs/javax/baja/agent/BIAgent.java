// Stand-in for the host framework: marks a type that can be an agent (a view) on other types.
package javax.baja.agent;

import javax.baja.sys.BInterface;

public interface BIAgent extends BInterface
{
}
