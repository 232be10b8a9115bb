// Stand-in for the host framework: the registry of loaded types, declared agents and file types.
package javax.baja.registry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.file.FileTypes;
import javax.baja.security.BPermissions;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class Registry
{
  public void register(Type type)
  {
    types.put(type.getTypeSpec(), type);
  }

  /** A loaded or declared type; an unknown one throws. */
  public TypeInfo getType(String spec)
  {
    declarations();
    TypeInfo t = types.get(spec);
    if (t == null) throw new TypeNotFoundException(spec);
    return t;
  }

  /** The loaded types that are of the given type. */
  public TypeInfo[] getTypes(TypeInfo base)
  {
    return types.values().stream().filter(t -> t.is(base)).toArray(TypeInfo[]::new);
  }

  public TypeInfo getFileTypeForExtension(String ext)
  {
    return FileTypes.forExtension(ext);
  }

  /** The agents declared on the given type or on any type it is. */
  public AgentList getAgents(TypeInfo on)
  {
    List<AgentInfo> list = new ArrayList<>();
    for (Declaration d : declarations())
      if (on.is(d.on)) list.add(new AgentInfo(d.agent, d.permissions));
    return new AgentList(list);
  }

  /** Reads every classpath resource META-INF/agents: lines of agent class, on class, permissions. */
  private synchronized List<Declaration> declarations()
  {
    if (declared == null)
    {
      declared = new ArrayList<>();
      try
      {
        for (URL url : Collections.list(Registry.class.getClassLoader().getResources("META-INF/agents")))
        {
          try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
          {
            for (String line; (line = in.readLine()) != null; )
            {
              String[] parts = line.trim().split("\\s+");
              if (parts[0].isEmpty() || parts[0].startsWith("#")) continue;
              declared.add(new Declaration(Sys.loadType(Class.forName(parts[0])), Sys.loadType(Class.forName(parts[1])),
                BPermissions.make(parts.length > 2 ? parts[2] : "")));
            }
          }
        }
      }
      catch (Exception e)
      {
        throw new IllegalStateException("Cannot read agent declarations", e);
      }
    }
    return declared;
  }

  private static final class Declaration
  {
    Declaration(Type agent, Type on, BPermissions permissions)
    {
      this.agent = agent;
      this.on = on;
      this.permissions = permissions;
    }
    final Type agent;
    final Type on;
    final BPermissions permissions;
  }

  public static final class TypeNotFoundException extends RuntimeException
  {
    TypeNotFoundException(String spec) { super("Type not found: " + spec); }
  }

  private final Map<String, TypeInfo> types = new ConcurrentHashMap<>();
  private List<Declaration> declared;
}
