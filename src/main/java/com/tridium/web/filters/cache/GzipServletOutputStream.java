package com.tridium.web.filters.cache;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Used to compress all data written to the backing servlet stream.
 *
 * Utilized gzip compression when writing data to the backing stream. Please be aware
 * that this stream is not cheap in anyway, and the method of the calling class should
 * not gzip an already gzipped stream.
 *
 */
public final class GzipServletOutputStream extends ServletOutputStream
{

  /**
   * All writes are compressed before reaching servletOut. Creating the GZIPOutputStream writes the
   * gzip header at once.
   */
  public GzipServletOutputStream(ServletOutputStream servletOut) throws IOException
  {
    this.servletOut = servletOut;
    this.gzipServletOut = new GZIPOutputStream(servletOut);
  }

  @Override
  public void write(int b) throws IOException
  {
    gzipServletOut.write(b);
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    gzipServletOut.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    gzipServletOut.write(b, off, len);
  }

  @Override
  public void flush() throws IOException
  {
    // Flushing the deflater does not force out data it is still holding, so the output stays
    // incomplete until close.
    gzipServletOut.flush();
  }

  @Override
  public void close() throws IOException
  {
    // Close writes the gzip trailer and closes servletOut. Without it, the client and any tee
    // behind it get a truncated stream.
    gzipServletOut.close();
  }

  @Override
  public boolean isReady()
  {
    // The gzip layer has no async state, so readiness and listeners belong to the underlying
    // stream.
    return servletOut.isReady();
  }

  @Override
  public void setWriteListener(WriteListener writeListener)
  {
    servletOut.setWriteListener(writeListener);
  }

  ////////////////////////////////////
  // Attributes
  ////////////////////////////////////

  private ServletOutputStream servletOut;
  private GZIPOutputStream gzipServletOut;
}
