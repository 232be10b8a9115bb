// Stand-in for the host framework: a file of bytes with no more specific type.
package javax.baja.file;

public class BDataFile extends BAbstractFile
{
  public BDataFile()
  {
    super("application/octet-stream");
  }
}
