// Stand-in for the host framework: a directory of a file space.
package javax.baja.file;

public class BDirectory extends BAbstractFile
{
  public BDirectory()
  {
    super(null);
  }

  public boolean isDirectory() { return true; }

  public BIFile[] listFiles()
  {
    return getFileSpace().listFiles(getFilePath());
  }
}
