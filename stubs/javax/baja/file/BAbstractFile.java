// Stand-in for the host framework: a file of a given mime type over a store.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractFile extends BObject implements BIFile
{
  protected BAbstractFile(String mimeType)
  {
    this.mimeType = mimeType;
  }

  public String getMimeType() { return mimeType; }
  public boolean isDirectory() { return false; }
  public void setStore(BAbstractFileStore store) { this.store = store; }

  public BFileSpace getFileSpace() { return store.getFileSpace(); }
  public FilePath getFilePath() { return store.getFilePath(); }
  public String getFileName() { return store.getFilePath().getName(); }
  public long getSize() { return store.getSize(); }
  public boolean isReadonly() { return store.isReadonly(); }
  public BAbsTime getLastModified() { return store.getLastModified(); }
  public BPermissions getPermissions(Context cx) { return store.getPermissions(cx); }
  public InputStream getInputStream() throws IOException { return store.getInputStream(); }
  public OutputStream getOutputStream() throws IOException { return store.getOutputStream(); }
  public void delete() throws IOException { store.delete(); }

  public String toString() { return String.valueOf(getFilePath()); }

  /** Each file class is its own type. */
  public Type getType() { return Sys.loadType(getClass()); }

  private final String mimeType;
  private BAbstractFileStore store;
}
