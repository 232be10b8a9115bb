// Stand-in for the host framework: a file of a file space, read and written through its store.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

public interface BIFile extends BInterface
{
  BFileSpace getFileSpace();
  FilePath getFilePath();
  String getFileName();
  String getMimeType();
  long getSize();
  boolean isDirectory();
  boolean isReadonly();
  BAbsTime getLastModified();
  BPermissions getPermissions(Context cx);
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
  void setStore(BAbstractFileStore store);
  void delete() throws IOException;
}
