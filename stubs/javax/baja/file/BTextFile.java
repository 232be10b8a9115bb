// Stand-in for the host framework: text files (plain text, and one class per text mime type).
package javax.baja.file;

import javax.baja.file.types.text.BITextFile;

public class BTextFile extends BAbstractFile implements BITextFile
{
  public BTextFile()
  {
    this("text/plain");
  }

  protected BTextFile(String mimeType)
  {
    super(mimeType);
  }

  public static class BHtmlFile extends BTextFile { public BHtmlFile() { super("text/html"); } }
  public static class BCssFile extends BTextFile { public BCssFile() { super("text/css"); } }
  public static class BJavaScriptFile extends BTextFile { public BJavaScriptFile() { super("application/javascript"); } }
  public static class BJsonFile extends BTextFile { public BJsonFile() { super("application/json"); } }
  public static class BXmlFile extends BTextFile { public BXmlFile() { super("text/xml"); } }
}
