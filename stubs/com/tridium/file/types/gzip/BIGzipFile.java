// Stand-in for the host framework: a file whose bytes are gzipped content of another mime type.
package com.tridium.file.types.gzip;

import javax.baja.file.BIFile;

public interface BIGzipFile extends BIFile
{
  /** The mime type of the content once ungzipped. */
  String getGzippedMimeType();
}
