// Stand-in for the host framework: a spy page holding named child pages.
package javax.baja.spy;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import org.owasp.encoder.Encode;

public class SpyDir extends Spy
{
  public void add(String name, Spy spy) { children.put(name, spy); }
  public void remove(String name) { children.remove(name); }

  @Override
  public Spy find(String name) { return children.get(name); }

  /** Lists the children as links below this page's path. */
  @Override
  public void write(SpyWriter out) throws Exception
  {
    String base = "";
    for (int i = 0; out.getPath() != null && i < out.getPath().depth(); i++) base += "/" + out.getPath().nameAt(i);
    out.startTable(true);
    for (String name : children.keySet())
    {
      out.w("<tr><td>").a(base + "/" + Encode.forUriComponent(name), name).w("</td></tr>");
    }
    out.endTable();
  }

  private final Map<String, Spy> children = new ConcurrentSkipListMap<>();
}
