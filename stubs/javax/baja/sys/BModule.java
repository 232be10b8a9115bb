// Stand-in for the host framework: a module, the file space of its classpath resources. A module
// is installed when the classpath holds its lexicon, lexicon/<name>.properties.
package javax.baja.sys;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.ToLongFunction;
import javax.baja.file.BAbstractFileStore;
import javax.baja.file.BFileSpace;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.FileTypes;

public class BModule extends BFileSpace
{
  public BModule(String name)
  {
    super(null);
    if (LOADER.getResource("lexicon/" + name + ".properties") == null) throw new ModuleNotFoundException(name);
  }

  public static boolean isModuleFileSpace(BFileSpace space)
  {
    return space instanceof BModule;
  }

  /** The read-only file of the classpath resource at the path, or null when there is none. */
  public BIFile findFile(FilePath path)
  {
    URL url = LOADER.getResource(String.join("/", path.getNames()));
    return url == null ? null : FileTypes.make(new ResourceStore(this, path, url));
  }

  /** Module files cannot be made, listed or deleted. */
  protected File toFile(FilePath path)
  {
    throw new UnsupportedOperationException("Module files are read-only: " + path);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModule.class);

  private static final ClassLoader LOADER = BModule.class.getClassLoader();

////////////////////////////////////////////////////////////////
// ResourceStore
////////////////////////////////////////////////////////////////

  private static final class ResourceStore extends BAbstractFileStore
  {
    ResourceStore(BModule module, FilePath path, URL url)
    {
      super(module, path);
      this.url = url;
    }

    public boolean isDirectory()
    {
      try
      {
        return url.getProtocol().equals("file") && new File(url.toURI()).isDirectory();
      }
      catch (URISyntaxException e)
      {
        throw new IllegalStateException(e);
      }
    }

    public long getSize() { return header(URLConnection::getContentLengthLong); }
    public BAbsTime getLastModified() { return BAbsTime.make(header(URLConnection::getLastModified)); }
    public InputStream getInputStream() throws IOException { return url.openStream(); }

    /** A header of the resource; the connection's stream is closed after. */
    private long header(ToLongFunction<URLConnection> h)
    {
      try
      {
        URLConnection c = url.openConnection();
        try (InputStream in = c.getInputStream())
        {
          return h.applyAsLong(c);
        }
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    }

    private final URL url;
  }
}
