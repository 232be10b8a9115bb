package com.tridium.web;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.web.WebOp;
import javax.baja.web.mobile.BIMobilePxView;
import javax.baja.web.mobile.BIMobileWebProfile;

/**
 * Keeps the Px views the op's web profile can show: with a mobile profile only mobile Px views,
 * otherwise all. Other views are kept.
 */
public final class PxViewFilter
  extends AgentFilter
{
  public PxViewFilter(WebOp op)
  {
    this.op = op;
  }

  public boolean include(AgentInfo agent)
  {
    if (!agent.getAgentType().is(WebEnv.pxView)) return true;
    return !(op.getWebEnv().getWebProfile(op) instanceof BIMobileWebProfile) || agent.getAgentType().is(BIMobilePxView.TYPE);
  }

  private final WebOp op;
}
