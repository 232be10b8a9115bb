package com.tridium.web.servlets;

import com.tridium.json.JSONWriter;
import com.tridium.nre.util.Version;
import com.tridium.web.RestUtil;
import com.tridium.web.WebUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;
import java.util.Optional;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.agent.BAbstractPxView;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.BServletView;
import javax.baja.web.IWebEnv;
import javax.baja.web.WebOp;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles returning information about all available views for an ord from
 * a given user agent.
 *
 *
 */
public final class ViewAllOrdServlet
   extends HttpServlet
{
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
     throws ServletException, IOException
  {
    RestUtil util = new RestUtil(req, resp);

    // If client doesn't accept JSON then disallow.
    if (!util.acceptJson())
    {
      resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
      return;
    }

    // If client requested our custom version then return 406 if it doesn't match ours
    RestUtil.Accept accept = util.getJsonAccept();
    if (accept.isCustomMediaType())
    {
      // A custom media type must name the "views" protocol and version "1"; any other pairing is
      // refused with 406.
      if (!accept.getCustomProtocol().equals("views")
       || !accept.getCustomVersion().equals(version))
      {
        resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE);
        return;
      }
    }

    // At this point we can send a normal response
    util.respond(accept, "application/json").respondNoCache();

    // Immediately jump into handling of the request and
    // return a 500 response on failure.

    WebOp op = (WebOp)req.getAttribute("niagara.op");
    // The WebOp comes from the "niagara.op" request attribute; without it there is nothing to
    // describe.
    if (op == null)
    {
      req.getServletContext().log("No WebOp available");
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }

    try
    {
      writeViewList(op, resp.getWriter());
    }
    catch (Exception e)
    {
      // Objects.toString turns a null exception message into the text "null", so the log call
      // never gets null.
      req.getServletContext().log(Objects.toString(e.getMessage()));
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  // Remove entries in the AgentList whose translated id matches the id of another
  // entry, so only the entry with the translated id remains in the AgentList.
  public static void removeDuplicateAgents(WebOp op, AgentList list) throws Exception 
  {
    IWebEnv env = op.getWebEnv();

    // Walking from the end keeps the indexes of entries not yet visited valid when an entry is
    // removed.
    for (int i = list.size() - 1; i >= 0; i--)
    {
      AgentInfo agent = list.get(i);
      String agentId = agent.getAgentId();
      String translatedAgentId = env.translate(op, agent).getAgentId();
      if (!translatedAgentId.equals(agentId))
      {
        // j scans the whole list, including entries the outer loop has already passed.
        for (int j = 0; j < list.size(); j++)
        {
          AgentInfo other = list.get(j);
          if (i != j && translatedAgentId.equals(other.getAgentId()))
          {
            // Only the entry whose id changes under translation is dropped, and only if another
            // entry already holds the translated id. E.g. [a, b] where a translates to b leaves
            // [b].
            list.remove(agent);
            break;
          }  
        }  
      } 
    }
  }
  
  /**
   * Write the JSON data to the stream.
   * The caller should set the response headers and status.
   *
   * @param op The WebOp.
   * @param writer The output writer.
   * @return The writer.
   */
  public static Writer writeViewList(WebOp op, Writer writer)
     throws Exception
  {
    HttpServletRequest req = op.getRequest();
    IWebEnv env = op.getWebEnv();
    AgentList list = (AgentList)req.getAttribute("niagara.allViewInfos");
    if (list == null) throw new Exception("No views information available");
    // This changes the request's AgentList in place, so later readers of "niagara.allViewInfos"
    // see the reduced list.
    removeDuplicateAgents(op, list);

    // Default view id come from either ViewQuery or viewInfo
    Optional<AgentInfo> viewInfo = Optional.ofNullable((AgentInfo)req.getAttribute("niagara.viewInfo"));
    // Without a "niagara.viewInfo" attribute the default id is empty.
    String defViewId = viewInfo.isPresent() ? viewInfo.get().getAgentId() : "";

    JSONWriter out = new JSONWriter(writer);
    out.object();

    // ord without view query
    BOrd base = op.getOrdWithoutViewQuery();
    out.key("ord").value(base.toString());

    // array of views
    out.key("list").array();

    // Search list of agents for default view id.
    // If there is no viewquery use defVieId, otherwise use viewquery.
    // Also, since this list has not been translated, cannot just
    // check agentId. There is a case when agentId != translatedId
    // and viewquery uses translatedId.
    int defaultIndex = -1;

    ViewQuery viewQuery = op.getViewQuery();
    for (int i=0; i<list.size(); ++i)
    {
      AgentInfo agent = list.get(i);
      String agentId = agent.getAgentId();
      String translatedAgentId = env.translate(op, agent).getAgentId();

      // A view query with a non-empty view id takes precedence over defViewId.
      if ((viewQuery != null) && (viewQuery.getViewId() != null) && (viewQuery.getViewId().length() > 0))
      {
        if (agentId.equals(viewQuery.getViewId()) ||
            translatedAgentId.equals(viewQuery.getViewId()))
        {
          defaultIndex = i;
          break;
        }
      }
      else
      {
        if (agentId.equals(defViewId) ||
            translatedAgentId.equals(defViewId))
        {
          defaultIndex = i;
          break;
        }
      }
    }

    // Default to first view if not found
    if (defaultIndex == -1)
      defaultIndex = 0;

    // write each view
    for (int i=0; i<list.size(); ++i)
    {
      AgentInfo agent = list.get(i);
      TypeInfo typeInfo = agent.getAgentType();
      String agentId = agent.getAgentId();

      // The boolean keys below are written only when true, so a missing key means false.
      out.object();
      out.key("displayName").value(agent.getDisplayName(op));
      out.key("moduleName").value(typeInfo.getModuleName());
      out.key("typeName").value(typeInfo.getTypeName());

      // uri
      BOrd ord = BOrd.make(base, "view:" + agentId).relativizeToSession();
      // Both uri and ord are built from the untranslated agent id and made session-relative.
      out.key("uri").value(WebUtil.toUri(op.getBaseOrdTarget(), "/ord/", ord));

      // ord
      out.key("ord").value(ord.toString());

      // icon
      BIcon icon = typeInfo.getIcon(op);
      // Types without their own icon fall back to the standard object icon; only the first ord of
      // the icon is sent.
      if (icon == null) icon = BIcon.std("object.png");
      out.key("icon").value(op.toUri(icon.getOrdList().get(0)));

      // def
      if (i == defaultIndex)
        out.key("def").value(true);

      // sv - this is a servlet view
      if (typeInfo.is(BServletView.TYPE))
        out.key("sv").value(true);

      // hx
      if ((hxViewType != null) && typeInfo.is(hxViewType))
        out.key("hx").value(true);

      // wb
      if ((wbViewType != null) && typeInfo.is(wbViewType))
        out.key("wb").value(true);

      // px
      if ((pxViewType != null) && typeInfo.is(pxViewType))
        out.key("px").value(true);

      // built rjs/JavaScript
      if (typeInfo.is(BIJavaScript.TYPE) && typeInfo.is(BIFormFactorMax.TYPE) && !typeInfo.isAbstract())
      {
        // Only concrete types that are both BIJavaScript and BIFormFactorMax reach here.
        try
        {
          BIJavaScript js = (BIJavaScript)typeInfo.getInstance();
          JsInfo jsInfo = js.getJsInfo(op);
          
          // built
          if (jsInfo.hasBuiltJs())
          {
            out.key("builtRjs").array();
            for (String id : jsInfo.getBuiltJsIds())
              out.value(id);
            out.endArray();
          }

          // prototype
          out.key("rjs").value(jsInfo.getJsId());
        }
        catch (Throwable e)
        {
          // Catching Throwable keeps one failing view type from aborting the whole list; its entry
          // still closes, without "rjs".
          req.getServletContext().log("Unable to create JavaScript object instance", e);
        }
      }

      out.endObject();
    }

    out.endArray();
    out.endObject();
    return writer;
  }

///////////////////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////////////////

  private static TypeInfo pxViewType = BAbstractPxView.TYPE.getTypeInfo();

  /**
   * Null when "hx:HxView" cannot be looked up, in which case the hx flag is never written.
   */
  private static TypeInfo hxViewType;
  static
  {
    try
    {
      hxViewType = Sys.getRegistry().getType("hx:HxView");
    }
    catch (Throwable t)
    {
      hxViewType = null; // type not available
    }
  }

  /**
   * Null when "bajaui:Widget" cannot be looked up, in which case the wb flag is never written.
   */
  private static TypeInfo wbViewType;
  static
  {
    try
    {
      wbViewType = Sys.getRegistry().getType("bajaui:Widget");
    }
    catch (Throwable t)
    {
      wbViewType = null; // type not available
    }
  }

  private static final long serialVersionUID = 5299961192983453312L;
  /**
   * Compared in doGet against the version of a custom JSON media type.
   */
  private static final Version version = new Version("1");
}
