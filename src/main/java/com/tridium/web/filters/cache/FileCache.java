package com.tridium.web.filters.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.spy.SpyWriter;

/**
 * Implement this in order to define a new cache for web module files.
 *
 */
public interface FileCache {

  /**
   * Does the cache currently have a cached file for
   * the {@code path} given?
   *
   * @param path the "/" prefixed full request uri.
   *             The leading {@code /} is critical, because
   *             the requests always have them and this is
   *             an actual URI path.
   * @return {@code true} if a cached file exists with
   * this full uri. Otherwise return {@code false}
   */
  boolean has(String path);

  /**
   * Create a new file cache for {@code path}.
   *
   * @param path the "/" prefixed full request uri.
   *             The leading {@code /} is critical, because
   *             the requests always have them and this is
   *             an actual URI path.
   * @return an output stream from which to write data
   * to the file cache's file. Callers still have responsibility
   * to close this stream when finished writing.
   * @throws IOException if a failure occurs during writing.
   * Implementors may leave a partially written file, but in
   * that case callers should call {@link #delete(String)} to
   * remove the partially cached file
   */
  OutputStream create(String path) throws IOException;

  /**
   * Delete the cached file for {@code path}.
   *
   * @param path the "/" prefixed full request uri.
   *             The leading {@code /} is critical, because
   *             the requests always have them and this is
   *             an actual URI path.
   * @throws IOException if unable to cleanly delete the
   * cached file. Be aware this could based on access
   * restrictions. Callers should make arrangements to
   * allow for the file system access to the caller's
   * classes, if applicable
   */
  void delete(String path) throws IOException;

  /**
   * Create an input stream on the cached file, if it exists
   * for {@code path}.
   *
   * @param path the "/" prefixed full request uri.
   *             The leading {@code /} is critical, because
   *             the requests always have them and this is
   *             an actual URI path.
   * @return an input stream on the cached file. Callers
   * are responsible for closing the return value.
   * @throws IOException if unable to open the
   * cached file. Be aware this could based on access
   * restrictions. Callers should make arrangements to
   * allow for the file system access to the caller's
   * classes, if applicable
   */
  InputStream getInputStream(String path) throws IOException;

  /**
   * Clear all cached files.
   *
   * @throws IOException if unable to cleanly delete the
   * cached file. Be aware this could based on access
   * restrictions. Callers should make arrangements to
   * allow for the file system access to the caller's
   * classes, if applicable. In such cases, a partially
   * cleared cached file should still be possible
   */
  void clear() throws IOException;

  /**
   * Provide any information useful to web clients for
   * caching details.
   *
   * This could include total file count or size counts.
   * It could be good to add details via properties as
   * well. These can be rendered to html in a table or
   * to variable in a JSON object.
   *
   * @param out the {@code SpyWriter} to use in writing
   * the results to.
   */
  void spy(SpyWriter out);
}
