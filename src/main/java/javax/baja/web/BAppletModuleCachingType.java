package javax.baja.web;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Indicates where applet jars should be cached for signed applets.
 * 
 * Host indicates that the applets are to be cached per host 
 * (niagara station).
 * 
 * User indicates that the applets are to be cached per user 
 * (browser user profile).
 *
 */
@NiagaraType
public final class BAppletModuleCachingType extends BFrozenEnum {

  /**
   * Cached per niagara host
   */
  public static final int HOST = 0;

  /**
   * Cached per user (browser user profile)
   */
  public static final int USER = 1;

  /**
   * Private so host and user are the only instances; their ordinals must match HOST and USER.
   */
  private BAppletModuleCachingType(int ordinal) 
  {
    super(ordinal);
  }

  /**
   * Return a BAppletModuleCachingType from its ordinal.
   */
  public static BAppletModuleCachingType make(int ordinal)
  {
    // The range is shared by every instance; host is only the handle used to reach it.
    return (BAppletModuleCachingType) host.getRange().get(ordinal, false);
  }

  /**
   * Return a BAppletModuleCachingType for the specified string
   * which may be an ordinal (as string), or tag.
   */
  public static BAppletModuleCachingType make(String str) 
  {
    // Accepts a tag such as "user" or an ordinal given as text such as "1".
    return (BAppletModuleCachingType) host.getRange().get(str);
  }
    
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Enum Ranges
////////////////////////////////////////////////////////////////

  public static final BAppletModuleCachingType host = new BAppletModuleCachingType(HOST);
  /**
   * Declaration order follows the ordinals; a new value needs a new int constant and an instance
   * with the next ordinal.
   */
  public static final BAppletModuleCachingType user = new BAppletModuleCachingType(USER);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAppletModuleCachingType.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BAppletModuleCachingType DEFAULT = host;
}
