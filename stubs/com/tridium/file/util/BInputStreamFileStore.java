// Stand-in for the host framework: a read-only store in no file space whose bytes come from a
// stream supplier, with the last-modified time and permissions given to it.
package com.tridium.file.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.function.Supplier;
import javax.baja.file.BAbstractFileStore;
import javax.baja.file.FilePath;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;

public class BInputStreamFileStore extends BAbstractFileStore
{
  public BInputStreamFileStore(FilePath path, BAbsTime lastModified, BPermissions permissions, Supplier<InputStream> in)
  {
    super(null, path);
    this.lastModified = lastModified;
    this.permissions = permissions;
    this.in = in;
  }

  public BAbsTime getLastModified() { return lastModified; }
  public BPermissions getPermissions(Context cx) { return permissions; }
  public InputStream getInputStream() { return in.get(); }

  /** The number of bytes the stream gives. */
  public long getSize()
  {
    try (InputStream s = in.get())
    {
      return s.transferTo(OutputStream.nullOutputStream());
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private final BAbsTime lastModified;
  private final BPermissions permissions;
  private final Supplier<InputStream> in;
}
