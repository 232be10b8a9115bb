// Stand-in for the host framework: an absolute time in milliseconds.
package javax.baja.sys;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class BAbsTime extends BValue
{
  private BAbsTime(long millis) { this.millis = millis; }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public long getMillis() { return millis; }

  /** Formats the time; the facets showSeconds and showMilliseconds add those fields. */
  public String toString(BFacets facets)
  {
    boolean sec = facets != null && facets.getb("showSeconds", false);
    boolean ms = facets != null && facets.getb("showMilliseconds", false);
    String pattern = "dd-MMM-yy HH:mm" + (sec ? ":ss" : "") + (ms ? ".SSS" : "");
    return new SimpleDateFormat(pattern).format(new Date(millis));
  }

  public String toString() { return toString(null); }

  public Type getType() { return TYPE; }
  public static final BAbsTime DEFAULT = make(0);
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private final long millis;
}
