package com.tridium.web;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * BIOrdTargetResolver is implemented by types that find the target of a request themselves,
 * from its parameters, for the type target resolver filter.
 */
public interface BIOrdTargetResolver
  extends BInterface
{
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIOrdTargetResolver.class);

  /**
   * The request's target, or null when there is none.
   */
  OrdTarget resolve(HttpServletRequest req, HttpServletResponse resp);
}
