// Stand-in for the host framework: image files, one class per image mime type.
package javax.baja.file.types.image;

import javax.baja.file.BAbstractFile;

public abstract class BImageFile extends BAbstractFile
{
  protected BImageFile(String mimeType)
  {
    super(mimeType);
  }

  public static class BPngFile extends BImageFile { public BPngFile() { super("image/png"); } }
  public static class BJpegFile extends BImageFile { public BJpegFile() { super("image/jpeg"); } }
  public static class BGifFile extends BImageFile { public BGifFile() { super("image/gif"); } }
  public static class BSvgFile extends BImageFile { public BSvgFile() { super("image/svg+xml"); } }
  public static class BIconFile extends BImageFile { public BIconFile() { super("image/x-icon"); } }
}
