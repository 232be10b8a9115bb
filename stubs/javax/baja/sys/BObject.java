// Stand-in for the host framework: the root of every framework object.
package javax.baja.sys;

import javax.baja.agent.AgentList;

public abstract class BObject
{
  public abstract Type getType();

  /** The agents (views) declared on this object's type. */
  public AgentList getAgents(Context cx)
  {
    return Sys.getRegistry().getAgents(getType());
  }

  public BObject asObject()
  {
    return this;
  }
}
