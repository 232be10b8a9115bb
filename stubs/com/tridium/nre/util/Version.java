// Stand-in for the host framework: a dotted version number such as "1.2".
package com.tridium.nre.util;

import java.util.Arrays;

public final class Version
{
  public Version(String text)
  {
    String[] parts = text.trim().split("\\.");
    numbers = new int[parts.length];
    for (int i = 0; i < parts.length; i++) numbers[i] = Integer.parseInt(parts[i]);
  }

  public boolean equals(Object o) { return o instanceof Version && Arrays.equals(((Version)o).numbers, numbers); }
  public int hashCode() { return Arrays.hashCode(numbers); }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int n : numbers) sb.append(sb.length() > 0 ? "." : "").append(n);
    return sb.toString();
  }

  private final int[] numbers;
}
