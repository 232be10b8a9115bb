package javax.baja.web;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;

/**
 * IWebEnv chooses, for a web op, the views of its target, the user's web profile and home page.
 */
public interface IWebEnv
{
  /**
   * All views of the op's target.
   */
  AgentList getViews(WebOp op);

  /**
   * The view of the list with the given id, or null.
   */
  AgentInfo getView(AgentList list, String id);

  /**
   * The view to show when the ord names none.
   */
  AgentInfo getDefaultView(WebOp op, AgentList list);

  /**
   * The view that stands in for the given one in this environment.
   */
  AgentInfo translate(WebOp op, AgentInfo info);

  /**
   * The web profile of the op's user, or null.
   */
  BIWebProfile getWebProfile(WebOp op);

  /**
   * The op user's home page; BOrd.NULL for none.
   */
  BOrd getHomePage(WebOp op);
}
