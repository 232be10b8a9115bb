package javax.baja.web;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIWebProfile is implemented by the profiles that decide how a user's browser shows the
 * station: which views are offered and how they are rendered.
 */
public interface BIWebProfile
  extends BInterface
{
  @SuppressWarnings("hiding")
  public static final Type TYPE = Sys.loadType(BIWebProfile.class);
}
