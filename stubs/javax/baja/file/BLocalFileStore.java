// Stand-in for the host framework: a writable store over a java.io.File.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.sys.BAbsTime;

public class BLocalFileStore extends BAbstractFileStore
{
  public BLocalFileStore(BFileSpace space, FilePath path, File file)
  {
    super(space, path);
    this.file = file;
  }

  public boolean isDirectory() { return file.isDirectory(); }
  public boolean isReadonly() { return false; }
  public long getSize() { return file.length(); }
  public BAbsTime getLastModified() { return BAbsTime.make(file.lastModified()); }
  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }
  public OutputStream getOutputStream() throws IOException { return new FileOutputStream(file); }
  public void delete() throws IOException { delete(file); }

  /** Deletes a file, or a directory with its content; a missing file is left as is. */
  static void delete(File f) throws IOException
  {
    File[] kids = f.listFiles();
    if (kids != null)
      for (File k : kids) delete(k);
    if (!f.delete() && f.exists()) throw new IOException("Cannot delete " + f);
  }

  private final File file;
}
