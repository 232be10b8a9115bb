// Stand-in for the host framework: file helpers.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BajaFileUtil
{
  private BajaFileUtil() {}

  /** Copies the rest of the input to the output; neither is closed. */
  public static void pipe(InputStream in, OutputStream out) throws IOException
  {
    in.transferTo(out);
  }
}
