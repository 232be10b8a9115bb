// Stand-in for the host framework: "view:id?a=1;b=2", the view to show a target in.
package javax.baja.naming;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ViewQuery extends BasicQuery
{
  public ViewQuery(String body)
  {
    super("view", body);
    int q = body.indexOf('?');
    String id = q < 0 ? body : body.substring(0, q);
    viewId = id.isEmpty() ? null : id;
    if (q >= 0)
    {
      for (String pair : body.substring(q + 1).split(";"))
      {
        if (pair.isEmpty()) continue;
        int eq = pair.indexOf('=');
        params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
      }
    }
  }

  public String getViewId() { return viewId; }
  public String[] getParameterNames() { return params.keySet().toArray(new String[0]); }
  public String getParameter(String name) { return params.get(name); }

  private final String viewId;
  private final Map<String, String> params = new LinkedHashMap<>();
}
