// Stand-in for the host framework: where a file's bytes and facts come from; read-only unless a
// store says otherwise.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;

public abstract class BAbstractFileStore
{
  protected BAbstractFileStore(BFileSpace space, FilePath path)
  {
    this.space = space;
    this.path = path;
  }

  public BFileSpace getFileSpace() { return space; }
  public FilePath getFilePath() { return path; }
  public boolean isDirectory() { return false; }
  public boolean isReadonly() { return true; }

  public abstract long getSize();
  public abstract BAbsTime getLastModified();
  public abstract InputStream getInputStream() throws IOException;

  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException("Read-only file: " + path);
  }

  public void delete() throws IOException
  {
    throw new IOException("Read-only file: " + path);
  }

  /** The permissions of the context's user; none without one. */
  public BPermissions getPermissions(Context cx)
  {
    return cx == null || cx.getUser() == null ? BPermissions.none : cx.getUser().getPermissions();
  }

  private final BFileSpace space;
  private final FilePath path;
}
