// Stand-in for the host framework: a station user (a Principal) with a password, permissions,
// a language and a home page.
package javax.baja.user;

import java.security.Principal;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUser extends BComponent implements Principal
{
  public BUser(String name, String password, BPermissions permissions, String language, BOrd homePage)
  {
    this.username = name;
    this.password = password;
    this.permissions = permissions;
    this.language = language == null ? "" : language;
    this.homePage = homePage == null ? BOrd.NULL : homePage;
  }

  public String getUsername() { return username; }
  public String getName() { return username; }
  public boolean checkPassword(String given) { return password != null && password.equals(given); }
  public BPermissions getPermissions() { return permissions; }
  public String getLanguage() { return language; }
  public BOrd getHomePage() { return homePage; }
  public String toString() { return username; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUser.class);

  private final String username;
  private final String password;
  private final BPermissions permissions;
  private final String language;
  private final BOrd homePage;
}
