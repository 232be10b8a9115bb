package com.tridium.web.servlets;

import java.io.PrintWriter;

import javax.baja.agent.AgentInfo;
import javax.baja.naming.BOrd;
import javax.baja.web.WebOp;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.BJsBuild;
import javax.baja.web.js.JsInfo;

import org.owasp.encoder.Encode;

/**
 * Writes the page that hosts a Px, workbench or JavaScript view of the op's target. The page
 * names the view and the target's ord; for a JavaScript view it loads the view's built files
 * and names its RequireJS id for the browser's view loader.
 */
public final class WbServlet
{
  private WbServlet()
  {
  }

  public static void serviceView(AgentInfo viewInfo, WebOp op)
    throws Exception
  {
    op.setContentType("text/html; charset=UTF-8");
    PrintWriter out = op.getResponse().getWriter();
    String title = viewInfo.getDisplayName(op);

    out.println("<!DOCTYPE html>");
    out.println("<html><head><meta charset='utf-8'><title>" + Encode.forHtml(title) + "</title>");

    String jsId = null;
    if (viewInfo.getAgentType().is(BIJavaScript.TYPE))
    {
      JsInfo jsInfo = ((BIJavaScript)viewInfo.getInstance()).getJsInfo(op);
      jsId = jsInfo.getJsId();
      if (jsInfo.hasBuiltJs())
      {
        for (String id : jsInfo.getBuiltJsIds())
          for (BOrd file : BJsBuild.forId(id).get().getBuiltFiles())
            out.println("<script type='text/javascript' src='" + Encode.forHtmlAttribute(op.toUri(file)) + "'></script>");
      }
    }

    out.println("</head><body>");
    out.print("<div class='view' data-view='" + Encode.forHtmlAttribute(viewInfo.getAgentId()) + "'");
    out.print(" data-ord='" + Encode.forHtmlAttribute(op.getOrdWithoutViewQuery().toString()) + "'");
    if (jsId != null) out.print(" data-js-id='" + Encode.forHtmlAttribute(jsId) + "'");
    out.println("><h1>" + Encode.forHtml(title) + "</h1></div>");
    out.println("</body></html>");
    out.flush();
  }
}
