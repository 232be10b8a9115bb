// Stand-in for the host framework: a slash separated path query ("^a/b", "//module/a/b", "/a/b", "a/b").
package javax.baja.file;

import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.OrdQuery;

public class FilePath implements OrdQuery
{
  public FilePath(String body)
  {
    this("file", body);
  }

  public FilePath(String scheme, String body)
  {
    this.scheme = scheme;
    String rest = body;
    // Only "^", "//" and "/" are read as prefixes in this stub, and any ".." segment below becomes
    // an ordinary name, whereas the framework's FilePath also reads "!" and "~" as home prefixes
    // and counts ".." segments as backups.
    if (rest.startsWith("^"))
    {
      prefix = "^";
      rest = rest.substring(1);
    }
    else if (rest.startsWith("//"))
    {
      int slash = rest.indexOf('/', 2);
      authority = slash < 0 ? rest.substring(2) : rest.substring(2, slash);
      prefix = "//" + authority + "/";
      rest = slash < 0 ? "" : rest.substring(slash + 1);
    }
    else if (rest.startsWith("/"))
    {
      prefix = "/";
      rest = rest.substring(1);
    }
    else
    {
      prefix = "";
    }
    for (String n : rest.split("/"))
      if (!n.isEmpty()) names.add(n);
  }

  private FilePath(FilePath base, List<String> names)
  {
    this.scheme = base.scheme;
    this.prefix = base.prefix;
    this.authority = base.authority;
    this.names.addAll(names);
  }

  /** This path with a relative path appended. */
  public FilePath merge(String relative)
  {
    List<String> n = new ArrayList<>(names);
    for (String s : relative.split("/"))
      if (!s.isEmpty()) n.add(s);
    return new FilePath(this, n);
  }

  public FilePath getParent()
  {
    return names.isEmpty() ? null : new FilePath(this, names.subList(0, names.size() - 1));
  }

  public int depth() { return names.size(); }
  public String nameAt(int i) { return names.get(i); }
  public String getName() { return names.isEmpty() ? "" : names.get(names.size() - 1); }
  public String[] getNames() { return names.toArray(new String[0]); }
  public String getAuthority() { return authority; }

  public String getScheme() { return scheme; }
  public String getBody() { return prefix + String.join("/", names); }
  public String toString() { return scheme + ":" + getBody(); }
  public boolean equals(Object o) { return o instanceof FilePath && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }

  private final String scheme;
  private final String prefix;
  private String authority;
  private final List<String> names = new ArrayList<>();
}
