// Stand-in for the host framework: a ".gz" file; its content has the mime type of its name
// without ".gz".
package com.tridium.file.types.gzip;

import javax.baja.file.BAbstractFile;
import javax.baja.file.BIFile;
import javax.baja.file.FileTypes;
import javax.baja.nre.util.FileUtil;

public class BGzipFile extends BAbstractFile implements BIGzipFile
{
  public BGzipFile()
  {
    super("application/x-gzip");
  }

  public String getGzippedMimeType()
  {
    String name = getFileName();
    String inner = FileUtil.getExtension(name.substring(0, name.length() - ".gz".length()));
    return ((BIFile)FileTypes.forExtension(inner).getInstance()).getMimeType();
  }
}
