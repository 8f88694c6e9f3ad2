// Stand-in for the host IDE's array utilities: only the members this code calls.
package com.intellij.util;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
}
