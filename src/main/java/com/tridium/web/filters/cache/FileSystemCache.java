/*
 * Stores cached web files as real files in a "webFileCache/<cacheName>" directory under a given
 * directory. The constructor removes any earlier folder with the same cache name and makes a new
 * one, so each new cache starts empty. Every operation turns the "/"-prefixed request path into a
 * file path under that folder with makeFilePath, then works through the folder's file space. All
 * file access runs inside AccessController.doPrivileged. A PrivilegedActionException is unwrapped
 * so callers see the original RuntimeException or IOException, and any other checked exception is
 * wrapped.
 */
package com.tridium.web.filters.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.spy.SpyWriter;
import javax.servlet.ServletException;

import org.owasp.encoder.Encode;

/**
 * Cache backing that caches web files in a file system. Files
 * will be cached into the {@code webFileCache} sub directory of the given
 * directory. Each cache name gets it's own cache
 * folder within the root {@code webFileCache} directory.
 *
 *
 */
public final class FileSystemCache implements FileCache
{

  public FileSystemCache(String cacheName, BIFile dir) throws ServletException
  {
    try
    {
      //noinspection ConstantConditions
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() ->
      {
        // Makes the shared root folder beneath the given directory, and the cache's own folder is
        // placed inside it.
        BDirectory rootDir = dir.getFileSpace().makeDir(dir.getFilePath().merge(ROOT_DIRECTORY_NAME));

        //Empty existing directories for the given cacheName
        Optional<BIFile> cacheDirOpt = Stream.of(rootDir.listFiles()).
          filter(file -> file.isDirectory() && file.getFileName().equals(cacheName)).
          findAny();

        //cache already exists, so delete it to revert back to base
        if(cacheDirOpt.isPresent())
        {
          // The old folder is deleted so that files left from an earlier run are not reported by
          // has() as cache hits.
          cacheDirOpt.get().delete();
        }

        //create cache directory
        cacheDir = rootDir.getFileSpace().makeDir(rootDir.getFilePath().merge(cacheName));

        return null;
      });
    }
    catch(PrivilegedActionException err)
    {
      // Runtime failures are rethrown as they are, and any checked failure becomes a
      // ServletException, because the constructor can only declare that type.
      Exception inner = err.getException();
      if(inner instanceof RuntimeException)
        throw (RuntimeException)inner;
      throw new ServletException(inner);
    }
  }

  @Override
  public boolean has(String path)
  {
    // Only checks that the file exists, so a file that is still being written counts as cached.
    return cacheDir.getFileSpace().findFile(makeFilePath(path)) != null;
  }

  @Override
  public OutputStream create(String path) throws IOException
  {
    try
    {
      return AccessController.doPrivileged((PrivilegedExceptionAction<OutputStream>)() ->
      {
        FilePath cachedFilePath = makeFilePath(path);
        // Parent folders are made first because a nested path such as "/a/b/c.js" is stored at
        // "a/b/c.js" under the cache folder, which needs "a/b" to exist.
        cacheDir.getFileSpace().makeDir(cachedFilePath.getParent());
        BIFile cacheFile = cacheDir.getFileSpace().makeFile(cachedFilePath);
        return cacheFile.getOutputStream();
      });
    }
    catch(PrivilegedActionException err)
    {
      throwInnerPrivilegedActionException(err);
      // This line is never reached, because the helper always throws, but the compiler still
      // requires a return here.
      return null;
    }
  }

  @Override
  public void delete(String path) throws IOException
  {
    try
    {
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() ->
      {
        FilePath cachedFilePath = makeFilePath(path);
        cacheDir.getFileSpace().delete(cachedFilePath);

        return null;
      });
    }
    catch(PrivilegedActionException err)
    {
      throwInnerPrivilegedActionException(err);
    }
  }

  @Override
  public InputStream getInputStream(String path) throws IOException
  {
    try
    {
      return AccessController.doPrivileged((PrivilegedExceptionAction<InputStream>)() ->
      {
        FilePath filePath = makeFilePath(path);
        BIFile file = cacheDir.getFileSpace().findFile(filePath);
        return file.getInputStream();
      });
    }
    catch(PrivilegedActionException err)
    {
      throwInnerPrivilegedActionException(err);
      return null;
    }
  }

  @Override
  public void clear() throws IOException
  {
    try
    {
      AccessController.doPrivileged((PrivilegedExceptionAction<Void>)() ->
      {
        // Deletes the cache folder itself together with everything in it, not just the files
        // inside it.
        cacheDir.delete();
        return null;
      });
    }
    catch(PrivilegedActionException err)
    {
      throwInnerPrivilegedActionException(err);
    }
  }

  @Override
  public String toString()
  {
    return CACHE_TYPE;
  }

  @Override
  public void spy(SpyWriter out)
  {
    out.startProps("File System Cache");
    // Objects.toString shows an empty string when cacheDir is null, and the value is HTML-encoded
    // before it goes into the page.
    out.prop("Cache Directory", Encode.forHtml(Objects.toString(cacheDir, "")));
    out.endProps();
  }

  ////////////////////////////////////
  // Helpers
  ////////////////////////////////////

  public FilePath makeFilePath(String path)
  {
    //Remove leading / from path, otherwise empty directory entry
    if(path.startsWith("/"))
    {
      //noinspection AssignmentToMethodParameter
      path = path.substring(1, path.length());
    }

    // For example, "/web/app.js" becomes "web/app.js" and is then merged onto the cache folder's
    // path.
    return cacheDir.getFilePath().merge(path);
  }

  /**
   * Always throws: a RuntimeException or IOException is rethrown unchanged, and anything else is
   * wrapped in a new IOException.
   */
  private static void throwInnerPrivilegedActionException(PrivilegedActionException err) throws IOException
  {
    Exception inner = err.getException();
    if(inner instanceof RuntimeException)
      throw (RuntimeException)inner;
    if(inner instanceof IOException)
      throw (IOException)inner;
    throw new IOException(err);
  }

  ////////////////////////////////////
  // Attributes
  ////////////////////////////////////

  private BIFile cacheDir;

  /**
   * This key names the file-system cache type, and toString returns it.
   */
  public static final String CACHE_TYPE = "fileSystem";
  public static final String ROOT_DIRECTORY_NAME = "webFileCache";
}
