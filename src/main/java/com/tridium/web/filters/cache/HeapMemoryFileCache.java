package com.tridium.web.filters.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.spy.SpyWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;

import org.owasp.encoder.Encode;

/**
 * Cache backing that caches web files in heap memory.
 *
 *
 */
public final class HeapMemoryFileCache implements FileCache
{

  public HeapMemoryFileCache()
  {
  }

  ////////////////////////////////////
  // FileCache Interface
  ////////////////////////////////////

  @Override
  public boolean has(String path)
  {
     // An entry counts as present once create returns. Until its stream is closed it reads as zero
     // bytes.
     return cache.containsKey(path);
  }

  @Override
  public OutputStream create(String path) throws IOException
  {
    // compute always replaces the entry, so creating an existing path drops its old bytes.
    return cache.compute(path, (key, value) -> new Blob()).getOutputStream();
  }

  @Override
  public void delete(String path) throws IOException
  {
    cache.remove(path);
  }

  @Override
  public InputStream getInputStream(String path) throws IOException
  {
    // Callers must check has first, because a missing path fails with NullPointerException.
    return cache.get(path).getInputStream();
  }

  @Override
  public void clear() throws IOException
  {
    cache.clear();
  }

  @Override
  public String toString()
  {
    return CACHE_TYPE;
  }

  @Override
  public void spy(SpyWriter out)
  {
    out.startProps("Heap Memory File Cache");

    //Generate table of cached file information
    //--------------------------------------------------------------------------
    out.startTable(true).w("<tr>")
      .th("Path")
      .th("Size (kb)")
      .th("Creation Time")
      .th("Last Read Time")
      .w("</tr>");

    DecimalFormat df = new DecimalFormat(".##");
    BFacets timeFacets = BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.TRUE);


    // Sizes use ".##" on kilobytes: 2560 bytes shows "2.5" and 512 bytes shows ".5".
    cache.forEach((String path, Blob blob) ->
      out.tr(
        Encode.forHtml(path),
        df.format(blob.buff.length / 1024.0),
        blob.creationTime.toString(timeFacets),
        blob.lastReadTime.toString(timeFacets)));

    out.endTable();
  }

  /**
   * Internal representation of a blob in the cache. Because
   * writes through {@code getOutputStream()} call multiple write
   * calls, we cant store the {@code byte[]} directly in the cache.
   * As a result, we store the blob separately so that the
   * bytes are only stored when {@code close} is
   * called on the output stream.
   *
   */
  public final static class Blob
  {
    public OutputStream getOutputStream()
    {
      // This resets the bytes to empty. New bytes become visible only when the returned stream is
      // closed, and creationTime is the close time.
      buff = EMPTY_BYTES;
      return new ByteArrayOutputStream()
      {
        @Override
        public void close() throws IOException
        {
          buff = toByteArray();
          creationTime = BAbsTime.now();
        }
      };
    }

    public InputStream getInputStream()
    {
      // Each read gets a fresh stream over the same array and updates lastReadTime.
      lastReadTime = BAbsTime.now();
      return new ByteArrayInputStream(buff);
    }

    private final static byte[] EMPTY_BYTES = new byte[0];

    private volatile byte[] buff = EMPTY_BYTES;
    private BAbsTime creationTime = BAbsTime.DEFAULT;
    private BAbsTime lastReadTime = BAbsTime.DEFAULT;
  }

  public Map<String, Blob> getInternalCache()
  {
    // This is a read-only view. The map itself cannot be changed through it.
    return Collections.unmodifiableMap(cache);
  }

  ////////////////////////////////////
  // Attributes
  ////////////////////////////////////

  private Map<String, Blob> cache = new ConcurrentHashMap<>();

  public static final String CACHE_TYPE = "heapMemory";
}
