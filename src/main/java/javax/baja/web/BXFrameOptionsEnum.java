package javax.baja.web;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BXFrameOptionsEnum is the x-frame-options header the web service sends: who may show the
 * station's pages in a frame.
 */
public final class BXFrameOptionsEnum extends BFrozenEnum
{
  /**
   * No page may frame the station's pages.
   */
  public static final int DENY = 0;

  /**
   * Only pages of the same origin may frame them.
   */
  public static final int SAMEORIGIN = 1;

  /**
   * Any page may frame them: no header is sent.
   */
  public static final int ANY = 2;

  private BXFrameOptionsEnum(int ordinal)
  {
    super(ordinal);
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Enum Ranges
////////////////////////////////////////////////////////////////

  public static final BXFrameOptionsEnum deny = new BXFrameOptionsEnum(DENY);
  public static final BXFrameOptionsEnum sameorigin = new BXFrameOptionsEnum(SAMEORIGIN);
  public static final BXFrameOptionsEnum any = new BXFrameOptionsEnum(ANY);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXFrameOptionsEnum.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
