// Stand-in for the host framework: the user service, holding the users of the station's user.* keys.
package javax.baja.user;

import java.util.Properties;
import java.util.TreeSet;

import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Makes one user for each user.&lt;name&gt;.password key, with the keys permissions (default
 * all), language (default none) and homePage (default none) of the same name.
 */
public class BUserService
  extends BComponent
  implements BIService
{
  public BUserService(Properties props)
  {
    for (String key : new TreeSet<>(props.stringPropertyNames()))
    {
      if (!key.startsWith("user.") || !key.endsWith(".password")) continue;
      String prefix = key.substring(0, key.length() - 8);
      String perms = props.getProperty(prefix + "permissions");
      String homePage = props.getProperty(prefix + "homePage");
      String name = prefix.substring(5, prefix.length() - 1);
      add(name, new BUser(name, props.getProperty(key),
        perms == null ? BPermissions.all : BPermissions.make(perms),
        props.getProperty(prefix + "language", ""),
        homePage == null ? BOrd.NULL : BOrd.make(homePage)));
    }
  }

  /**
   * The user of that name, null when there is none.
   */
  public BUser getUser(String name)
  {
    BValue user = get(name);
    return user instanceof BUser ? (BUser)user : null;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserService.class);
}
