// Stand-in for the host framework: decides which agents of a list are kept.
package javax.baja.agent;

import javax.baja.security.BPermissions;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** Keeps the agents whose required permissions the given ones cover. */
  public static AgentFilter has(BPermissions permissions)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo a) { return permissions.has(a.getRequiredPermissions()); }
    };
  }

  public static AgentFilter and(AgentFilter a, AgentFilter b)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo agent) { return a.include(agent) && b.include(agent); }
    };
  }
}
