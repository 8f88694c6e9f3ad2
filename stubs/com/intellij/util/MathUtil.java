// Stand-in for the host IDE's math helpers: only the members this code calls.
package com.intellij.util;

public final class MathUtil {
  public static int clamp(int value, int min, int max) {
    return Math.max(min, Math.min(max, value));
  }
}
