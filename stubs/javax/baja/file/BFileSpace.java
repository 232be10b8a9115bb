// Stand-in for the host framework: a space of files under a root directory (the station home is
// one); each file takes the file type of its extension, each directory is a BDirectory.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.util.stream.Stream;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileSpace extends BObject
{
  public BFileSpace(File root)
  {
    this.root = root;
  }

  /** The file or directory at the path, or null when there is none. */
  public BIFile findFile(FilePath path)
  {
    File f = toFile(path);
    return f.exists() ? FileTypes.make(new BLocalFileStore(this, path, f)) : null;
  }

  /** Makes the directory and its missing parents; an existing one is fine. */
  public BDirectory makeDir(FilePath path) throws IOException
  {
    File f = toFile(path);
    if (!f.isDirectory() && !f.mkdirs()) throw new IOException("Cannot make directory " + path);
    return (BDirectory)findFile(path);
  }

  /** Makes an empty file unless it exists. */
  public BIFile makeFile(FilePath path) throws IOException
  {
    toFile(path).createNewFile();
    return findFile(path);
  }

  /** Deletes the file, or the directory with its content. */
  public void delete(FilePath path) throws IOException
  {
    BLocalFileStore.delete(toFile(path));
  }

  BIFile[] listFiles(FilePath dir)
  {
    return Stream.of(toFile(dir).list()).map(name -> findFile(dir.merge(name))).toArray(BIFile[]::new);
  }

  protected File toFile(FilePath path)
  {
    return new File(root, String.join(File.separator, path.getNames()));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSpace.class);

  private final File root;
}
