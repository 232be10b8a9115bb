package javax.baja.web.servlets;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;
import com.tridium.util.NiagaraRpcUtil;
import com.tridium.web.WebUtil;
import com.tridium.web.filters.OrdTargetFilter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.AccessControlException;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.naming.BOrd;
import javax.baja.rpc.TransportType;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides access to invoke Remote Procedure Calls on Baja Components though HTTP Requests
 */
public final class NiagaraRpcServlet
  extends HttpServlet
{
  /**
   * Handle an HTTP POST with an RPC request. This method may
   * process two different kinds of RPC requests. The first kind
   * is a single form RPC request. When an RPC request is sent to
   * this servlet, the URI must specify both the name of the
   * RPC method as well as the ORD of the BComponent or BValue to
   * which the method is invoked on.
   * <p>
   * e.g. /setValue/slot:/TestComp?argLength=1;
   * <p>
   * The HTTP post body should be a JSON-serialized array specifying
   * the arguments. e.g. ['John', 'Smith', 26].
   * <p>
   * The second form of an RPC request may be used to send mulitple
   * RPC requests in a single HTTP request. This form allows multiple
   * requests to be made to a single URI provided there is some body content.
   * <p>
   * The body of the request should be an array of JSON objects.
   * Each object needs 2 or 3 fields. The "ord" field and "methodName"
   * field are always both required. The "args" field is the JSON
   * array of arguments to pass to the method invocation.
   */
  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    Context cx = (Context)req.getAttribute("niagara.context");
    
    // Null path info becomes empty, so a request to the servlet root reaches the batch branch.
    String remoteAddr = Objects.toString(req.getRemoteAddr(), "");
    String pathInfo = Objects.toString(req.getPathInfo(), "");

    // Set headers on the response
    resp.setContentType("application/json; charset=utf-8");
    // These headers keep clients and proxies from caching RPC results.
    resp.addHeader("Pragma", "no-cache"); 
    resp.addHeader("Expires", "-1"); 
    resp.addHeader("Cache-Control", "no-store");

    Matcher match = rpcPathPattern.matcher(pathInfo);
    if (match.matches())
    {
      String methodName = match.group(1);
      BOrd ord = OrdTargetFilter.toOrd(match.group(2));
      
      // The writer is not a resource: closing it would complete the response before an error reply.
      try (Reader reader = req.getReader())
      {
        Writer writer = resp.getWriter();
        // Try to parse the argument array from body of the request
        JSONArray arguments;
        // Any body that fails to parse as a JSON array, not only an empty one, is taken as no
        // arguments.
        try { arguments = new JSONArray(new JSONTokener(reader)); }
        // No body content is fine, Just assume no arguments
        catch (Exception ignore) { arguments = noArguments; }

        // Invoke remote procedure and serialize reponse as JSON object
        Optional<Object> retVal = NiagaraRpcUtil.rpc(TransportType.web, req.isSecure(), remoteAddr, ord, methodName, arguments, cx);
        JSONObject respObj = new JSONObject();
        // An empty result is written as {"value":null}, so the reply always has a "value" key.
        respObj.put("value", retVal.orElse(JSONObject.NULL));

        writer.write(respObj.toString());
      }
      catch (AccessControlException e)
      {
        log("Error invoking RPC: " + ord + " -> " + methodName, e);        
        // The access failure is logged in full, but the user gets only the localized security
        // message.
        LocalizableRuntimeException ex = new LocalizableRuntimeException("baja", "niagaraRpc.securityMessage", null, e);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex, cx);
      }
      catch (Exception e)
      {
        log("Error invoking RPC: " + ord + " -> " + methodName, e);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, cx);
      }
    }
    else if (pathInfo.isEmpty() || pathInfo.equals("/"))
    {
      // The writer is not a resource: closing it would complete the response before an error reply.
      try (Reader reader = req.getReader())
      {
        Writer writer = resp.getWriter();
        JSONArray respArray = new JSONArray();
        
        // Unlike the single form, a body that is missing or not an array ends in an error reply. A
        // failing call stops the loop, so no results are written, even for calls already invoked.
        JSONArray calls = new JSONArray(new JSONTokener(reader));
        for (int i = 0; i < calls.length(); i++)
        {
          JSONObject callObj = calls.getJSONObject(i);

          BOrd ord = BOrd.make(callObj.getString("ord"));
          String methodName = callObj.getString("methodName");
          JSONArray arguments = callObj.has("args") ? callObj.getJSONArray("args") : noArguments;

          // Invoke remote procedure and serialize reponse as JSON object
          Optional<Object> retVal = NiagaraRpcUtil.rpc(TransportType.web, req.isSecure(), remoteAddr, ord, methodName, arguments, cx);
          // Results keep the order of the calls, and an empty result becomes JSON null so each
          // index still matches its call.
          respArray.put(retVal.isPresent() ? retVal.get() : JSONObject.NULL);
        }
        
        writer.write(respArray.toString());
      }
      catch (AccessControlException e)
      {
        log("Error invoking multi RPC", e);        
        LocalizableRuntimeException ex = new LocalizableRuntimeException("baja", "niagaraRpc.securityMessage", null, e);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex, cx);
      }
      catch (Exception e)
      {
        log("Error invoking multi RPC", e);
        WebUtil.sendSafeErrorToUser(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e, cx);
      }
    }
    else
    {
      // Paths with a method but no ord, such as "/setValue", match neither branch and are rejected
      // here.
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
    }
  }
  
  private static final JSONArray noArguments = new JSONArray();
  
  /**
   * Group 1 is the first path segment, which has no slash, and names the method; group 2 is
   * everything after it and is the ord. "/setValue/slot:/TestComp" gives "setValue" and
   * "slot:/TestComp".
   */
  private static final Pattern rpcPathPattern = Pattern.compile("/([^/]+)/(.+)");
  private static final long serialVersionUID = -8688661239315620797L;
}
