package javax.baja.web;

import java.io.PrintWriter;

import javax.baja.file.BIFile;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIDynamicFile is a file whose content is rendered dynamically.
 * 
 * getDynamicMimeType() is used to determine the HTTP response header
 * content-type.  
 * 
 * write() is called to write dynamic content to a PrintWriter.
 * 
 */
public interface BIDynamicFile extends BIFile
{  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  Type TYPE = Sys.loadType(BIDynamicFile.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  /**
   * Returns the mime-type of the dynamic page data.  It will be 
   * used as value of HTTP response header content-type.
   * @return Mime-type.
   */
  public String getDynamicMimeType();
  
  /**
   * Writes the contents of the dynamic file to a PrintWriter.
   * @param cx Context of the caller.
   * @param target OrdTarget being rendered.
   * @param out The PrintWriter to write the page contents
   * @throws Exception If there is any problems writing the page.
   */
  public void write(Object cx, OrdTarget target, PrintWriter out)  
    throws Exception;
  
}
