package javax.baja.web;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What form factor the agent is best suited for display.
 *
 */
public final class BFormFactorEnum extends BFrozenEnum {

  /**
   * Standard form of an agent.
   */
  public static final int MAX = 0;

  /**
   * A more compact form of an agent than the standard form.
   */
  public static final int COMPACT = 1;

  /**
   * A form suitable for a mini display.
   */
  public static final int MINI = 2;

  /**
   * Private so max, compact and mini are the only instances, with ordinals 0, 1 and 2.
   */
  private BFormFactorEnum(int ordinal) 
  {
    super(ordinal);
  }

  /**
   * Return a BFormFactorEnum from its ordinal.
   */
  public static BFormFactorEnum make(int ordinal)
  {
    return (BFormFactorEnum) max.getRange().get(ordinal, false);
  }

  /**
   * Return a BFormFactorEnum for the specified string
   * which may be an ordinal (as string), or tag.
   */
  public static BFormFactorEnum make(String str) 
  {
    // Accepts a tag such as "compact" or an ordinal given as text such as "2".
    return (BFormFactorEnum) max.getRange().get(str);
  }
    
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Enum Ranges
////////////////////////////////////////////////////////////////

  public static final BFormFactorEnum max = new BFormFactorEnum(MAX);
  public static final BFormFactorEnum compact = new BFormFactorEnum(COMPACT);
  /**
   * The BIFormFactorMax, BIFormFactorCompact and BIFormFactorMini marker interfaces refer to these
   * constants.
   */
  public static final BFormFactorEnum mini = new BFormFactorEnum(MINI);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormFactorEnum.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BFormFactorEnum DEFAULT = max;
  public static final String key = "formFactor";
}
