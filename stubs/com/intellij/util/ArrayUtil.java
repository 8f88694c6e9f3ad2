// Stand-in for the host IDE's array utilities: only the members this code calls.
package com.intellij.util;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  public static String[] mergeArrays(String[] a, String[] b) {
    String[] result = java.util.Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> boolean contains(T element, T... array) {
    return java.util.Arrays.asList(array).contains(element);
  }
}
