// Stand-in for the host framework: turns a numeric IPv4 or IPv6 address text into an address.
package com.tridium.nre.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class IPAddressUtil
{
  private IPAddressUtil() {}

  /** Only numeric addresses are taken, so no name lookup happens. */
  public static InetAddress numericStringToInetAddress(String s) throws UnknownHostException
  {
    if (s == null || !s.matches("[0-9.]+|[0-9a-fA-F:.%\\[\\]]*:[0-9a-fA-F:.%\\[\\]]*"))
      throw new UnknownHostException("Not a numeric address: " + s);
    return InetAddress.getByName(s);
  }
}
