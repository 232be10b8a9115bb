// Stand-in for the host framework: a declared agent: its type and the permissions it requires.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.Lexicon;

public final class AgentInfo
{
  public AgentInfo(TypeInfo type, BPermissions required)
  {
    this.type = type;
    this.required = required;
  }

  public String getAgentId() { return type.getTypeSpec(); }
  public TypeInfo getAgentType() { return type; }
  public BPermissions getRequiredPermissions() { return required; }
  public BObject getInstance() { return type.getInstance(); }

  /** The "<Name>.displayName" text of the agent's module lexicon, else its type name. */
  public String getDisplayName(Context cx)
  {
    return Lexicon.make(type.getModuleName(), cx).get(type.getTypeName() + ".displayName", type.getTypeName());
  }

  public String toString() { return getAgentId(); }

  private final TypeInfo type;
  private final BPermissions required;
}
