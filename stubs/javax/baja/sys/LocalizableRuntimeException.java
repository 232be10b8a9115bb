// Stand-in for the host framework: an exception whose message is a lexicon text.
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException extends RuntimeException
{
  public LocalizableRuntimeException(String module, String key, Object[] args, Throwable cause)
  {
    super(key, cause);
    this.module = module;
    this.key = key;
    this.args = args == null ? new Object[0] : args;
  }

  public String getLocalizedMessage(Context cx)
  {
    return Lexicon.make(module, cx).getText(key, args);
  }

  @Override
  public String getLocalizedMessage()
  {
    return getLocalizedMessage(null);
  }

  private final String module;
  private final String key;
  private final Object[] args;
}
