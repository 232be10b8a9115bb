package com.tridium.web.filters.cache;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Used to attached a side car out stream to a backing {@code ServletOutputStream}.
 *
 * All data written to this stream is written to both
 * {@link #servletOut} and {@link #wrappedOut}. This is useful when used
 * in conjunction with the {@code HttpServletResponseWrapper}
 * class to "attach" another stream on the response.
 *
 */
public final class ServletOutputStreamWrapper extends ServletOutputStream
{
  /**
   * Writes go to servletOut first. If that write throws, wrappedOut misses those bytes.
   */
  public ServletOutputStreamWrapper(ServletOutputStream servletOut, OutputStream wrappedOut) throws IOException
  {
    this.servletOut = servletOut;
    this.wrappedOut = wrappedOut;
  }

  @Override
  public void write(int b) throws IOException
  {
    servletOut.write(b);
    wrappedOut.write(b);
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    servletOut.write(b);
    wrappedOut.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    servletOut.write(b, off, len);
    wrappedOut.write(b, off, len);
  }

  @Override
  public void flush() throws IOException
  {
    try
    {
      // The finally block still flushes wrappedOut when servletOut fails. If both throw, the
      // exception from wrappedOut is the one that propagates.
      servletOut.flush();
    }
    finally
    {
      wrappedOut.flush();
    }
  }

  @Override
  public void close() throws IOException
  {
    try
    {
      // wrappedOut is closed even when servletOut fails, so a side stream that stores its data on
      // close still does so.
      servletOut.close();
    }
    finally
    {
      wrappedOut.close();
    }
  }

  @Override
  public boolean isReady()
  {
    // wrappedOut is written synchronously, so only servletOut decides readiness.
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
  private OutputStream wrappedOut;
}
