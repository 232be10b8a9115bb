package com.tridium.web;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.web.BIWebProfile;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;

/**
 * The web environment of the module's own servlets: the views of a target are the agents the
 * registry declares on it, the default view is the first, and a view stands for itself.
 */
public final class WebEnv
  implements IWebEnv
{
  public AgentList getViews(WebOp op)
  {
    return op.get().getAgents(op);
  }

  public AgentInfo getView(AgentList list, String id)
  {
    return list.get(id);
  }

  public AgentInfo getDefaultView(WebOp op, AgentList list)
  {
    return list.getDefault();
  }

  /**
   * No view is replaced by another here, so this is the view itself.
   */
  public AgentInfo translate(WebOp op, AgentInfo info)
  {
    return info;
  }

  /**
   * Users of this station carry no web profile, so there is none.
   */
  public BIWebProfile getWebProfile(WebOp op)
  {
    return null;
  }

  public BOrd getHomePage(WebOp op)
  {
    BUser user = op.getUser();
    return user == null ? BOrd.NULL : user.getHomePage();
  }

  /**
   * The registry's type of the spec, or null when the registry has no such type.
   */
  private static TypeInfo find(String spec)
  {
    try
    {
      return Sys.getRegistry().getType(spec);
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  /**
   * Base types of the Px views, the workbench views and the workbench web profile; the last two
   * are null where their modules are not installed.
   */
  public static final TypeInfo pxView = BAbstractPxView.TYPE;
  public static final TypeInfo wbView = find("bajaui:Widget");
  public static final TypeInfo wbProfile = find("wbutil:WbProfile");
}
