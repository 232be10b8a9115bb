package javax.baja.web;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BJnlpDownloadPolicy describes when JNLP resources should be downloaded.
 *
 */
public final class BJnlpDownloadPolicy extends BFrozenEnum {

  /**
   * Download JNLP resources only when they are not already available in
   * the cache.
   */
  public static final int WHEN_NOT_AVAILABLE = 0;

  /**
   * Never download JNLP resources; use only those already in the cache.
   */
  public static final int NEVER = 1;

  /**
   * Download JNLP resources from the station, even if they are already
   * present in the cache.
   */
  public static final int ALWAYS = 2;

  /**
   * Private so whenNotAvailable, never and always are the only instances, with ordinals 0 to 2.
   */
  private BJnlpDownloadPolicy(int ordinal)
  {
    super(ordinal);
  }

  /**
   * Return a BJnlpDownloadPolicy from its ordinal.
   */
  public static BJnlpDownloadPolicy make(int ordinal)
  {
    return (BJnlpDownloadPolicy) whenNotAvailable.getRange().get(ordinal, false);
  }

  /**
   * Return a BJnlpDownloadPolicy for the specified string
   * which may be an ordinal (as string), or tag.
   */
  public static BJnlpDownloadPolicy make(String str)
  {
    // Accepts a tag such as "always" or an ordinal given as text such as "1" for never.
    return (BJnlpDownloadPolicy) whenNotAvailable.getRange().get(str);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Enum Ranges
////////////////////////////////////////////////////////////////

  public static final BJnlpDownloadPolicy whenNotAvailable = new BJnlpDownloadPolicy(WHEN_NOT_AVAILABLE);
  public static final BJnlpDownloadPolicy never = new BJnlpDownloadPolicy(NEVER);
  /**
   * Instance order must stay matched to the int constants, since make(int) looks values up by
   * ordinal.
   */
  public static final BJnlpDownloadPolicy always = new BJnlpDownloadPolicy(ALWAYS);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJnlpDownloadPolicy.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public static final BJnlpDownloadPolicy DEFAULT = whenNotAvailable;
}
