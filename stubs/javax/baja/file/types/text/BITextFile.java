// Stand-in for the host framework: marks a file whose content is text.
package javax.baja.file.types.text;

import javax.baja.file.BIFile;

public interface BITextFile extends BIFile
{
}
