package javax.baja.web;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Specify cache configuration for in-memory caching of
 * certain items, e.g. static images.
 * 
 */
@NiagaraSlots(
        properties =
        {
                @NiagaraProperty(
                        name = "enabled",
                        type = "boolean",
                        defaultValue = "true"
                ),
                @NiagaraProperty(
                        name = "cachedFileExtensions",
                        type = "String",
                        defaultValue = "png,jpg,gif,svg"
                )

        }
)
public class BCacheConfig extends BStruct
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "enabled"
////////////////////////////////////////////////////////////////
  
  /*
    Enable in-memory caching of items as described below.
   */
  public static final Property enabled = newProperty(0, true, null);
  
  
  /*
     Enable in-memory caching of items as described below.
    */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /*
     Enable in-memory caching of items as described below.
    */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

////////////////////////////////////////////////////////////////
// Property "cachedFileExtensions"
////////////////////////////////////////////////////////////////
  
  /*
    Comma separated list of file extensions to cache, e.g. png,jpg,gif
   */
  public static final Property cachedFileExtensions = newProperty(0, "png,jpg,gif,svg", null);
  
  
  /*
     Comma separated list of file extensions to cache, e.g. png,jpg,gif
    */
  public String getCachedFileExtensions() { return getString(cachedFileExtensions); }
  
  /*
     Comma separated list of file extensions to cache, e.g. png,jpg,gif
    */
  public void setCachedFileExtensions(String v) { setString(cachedFileExtensions, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  // Holds the enabled switch, default true, and cachedFileExtensions, default "png,jpg,gif,svg".
  // The extensions are one comma-separated string, not a list, so splitting, trimming and case
  // handling fall to whoever reads it. Both setters pass a null context. The defaults in the slot
  // annotation and in newProperty must be kept equal when either one changes.
  public static final Type TYPE = Sys.loadType(BCacheConfig.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
