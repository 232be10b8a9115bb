// Stand-in for the host framework: a value that can live in a slot.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  /** Makes a value of this value's kind from its text form; only simple values have one. */
  public BValue decodeFromString(String text)
  {
    throw new UnsupportedOperationException("no text form: " + getType());
  }
}
