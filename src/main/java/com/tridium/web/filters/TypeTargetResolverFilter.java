/*
 * Finds the request's target by creating a resolver from the type named in the "typeSpec"
 * parameter, but only if that type is listed in the "types" init parameter. The result is stored
 * as "niagara.target" for later filters. init fills the allowed set, doFilter checks against it,
 * and destroy empties it.
 */
package com.tridium.web.filters;

import com.tridium.web.BIOrdTargetResolver;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * TypeTargetResolverFilter.
 *
 */
public final class TypeTargetResolverFilter implements Filter
{
  public void init(FilterConfig filterConfig) throws ServletException
  {
    // A missing parameter becomes "", which splits into a single empty entry. Empty typeSpec
    // values are rejected first, so nothing can match that entry.
    String types = Objects.toString(filterConfig.getInitParameter("types"), "");
    Collections.addAll(supportedTypes, types.split(";"));
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;
    String type = Objects.toString(request.getParameter("typeSpec"), "");
    if (type.isEmpty())
    {
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }
    // An encoded colon is turned back into ":" so that, for example, "mod%3AType" is checked as
    // "mod:Type".
    type = type.replace("%3A", ":");

    if (!supportedTypes.contains(type))
    {
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    BIOrdTargetResolver resolver;
    try
    {
      // A failure to create the instance, or an instance that is not a BIOrdTargetResolver, ends
      // in a logged 400.
      resolver = (BIOrdTargetResolver)Sys.getType(type).getInstance();
    }
    catch (Throwable t)
    {
      req.getServletContext().log("Unable to resolve BIOrdTargetResolver", t);
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    OrdTarget target = resolver.resolve(req, resp);
    // A null target is a fault on the server side, so it gets a 500 instead of reaching later
    // filters.
    if (target == null)
    {
      req.getServletContext().log("BIOrdTargetResolver resolved to 'null' OrdTarget");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    req.setAttribute("niagara.target", target);

    chain.doFilter(req, resp);
  }

  public void destroy()
  {
    supportedTypes.clear();
  }

  private Set<String> supportedTypes = new HashSet<>();
}
