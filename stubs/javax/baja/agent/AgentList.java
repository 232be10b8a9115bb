// Stand-in for the host framework: an ordered list of agents; the first is the default.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class AgentList
{
  public AgentList(List<AgentInfo> agents) { this.agents = new ArrayList<>(agents); }

  public int size() { return agents.size(); }
  public AgentInfo get(int i) { return agents.get(i); }

  public AgentInfo get(String id)
  {
    return agents.stream().filter(a -> a.getAgentId().equals(id)).findFirst().orElse(null);
  }

  public AgentInfo getDefault() { return agents.isEmpty() ? null : agents.get(0); }
  public void remove(AgentInfo agent) { agents.remove(agent); }

  public AgentList filter(AgentFilter filter) { return filter(filter::include); }

  public AgentList filter(Predicate<AgentInfo> keep)
  {
    return new AgentList(agents.stream().filter(keep).collect(Collectors.toList()));
  }

  public String toString() { return agents.toString(); }

  private final List<AgentInfo> agents;
}
