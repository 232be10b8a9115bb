package javax.baja.web;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The settings of a web profile.
 */
public class BWebProfileConfig extends BStruct
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebProfileConfig.class);
}
