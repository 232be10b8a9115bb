// Stand-in for the host framework: the file space inside a zip file (only its type is used here).
package javax.baja.file.zip;

import javax.baja.file.BFileSpace;

public abstract class BZipSpace extends BFileSpace
{
  protected BZipSpace()
  {
    super(null);
  }
}
