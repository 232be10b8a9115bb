// Stand-in for the host framework: helpers over exceptions and their causes.
package com.tridium.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;

public final class ThrowableUtil
{
  private ThrowableUtil() {}

  /** The first security exception in the cause chain. */
  public static Optional<SecurityException> toSecurity(Throwable t)
  {
    for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause())
      if (c instanceof SecurityException) return Optional.of((SecurityException)c);
    return Optional.empty();
  }

  public static String dumpToString(Throwable t)
  {
    if (t == null) return "";
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
