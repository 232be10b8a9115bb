// Stand-in for the host framework: the file type of each file extension.
package javax.baja.file;

import com.tridium.file.types.gzip.BGzipFile;
import java.util.Locale;
import java.util.Map;
import javax.baja.file.types.image.BImageFile;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class FileTypes
{
  private FileTypes() {}

  /** The file type for the extension (any case); a data file for any other extension. */
  public static Type forExtension(String ext)
  {
    return Sys.loadType(TYPES.getOrDefault(ext.toLowerCase(Locale.ENGLISH), BDataFile.class));
  }

  /** A file over the store: a directory, else of the type of its name's extension. */
  public static BIFile make(BAbstractFileStore store)
  {
    BIFile file = store.isDirectory() ? new BDirectory()
      : (BIFile)forExtension(FileUtil.getExtension(store.getFilePath().getName())).getInstance();
    file.setStore(store);
    return file;
  }

  private static final Map<String, Class<?>> TYPES = Map.ofEntries(
    Map.entry("png", BImageFile.BPngFile.class),
    Map.entry("jpg", BImageFile.BJpegFile.class),
    Map.entry("jpeg", BImageFile.BJpegFile.class),
    Map.entry("gif", BImageFile.BGifFile.class),
    Map.entry("svg", BImageFile.BSvgFile.class),
    Map.entry("ico", BImageFile.BIconFile.class),
    Map.entry("html", BTextFile.BHtmlFile.class),
    Map.entry("css", BTextFile.BCssFile.class),
    Map.entry("js", BTextFile.BJavaScriptFile.class),
    Map.entry("json", BTextFile.BJsonFile.class),
    Map.entry("xml", BTextFile.BXmlFile.class),
    Map.entry("txt", BTextFile.class),
    Map.entry("properties", BTextFile.class),
    Map.entry("gz", BGzipFile.class));
}
