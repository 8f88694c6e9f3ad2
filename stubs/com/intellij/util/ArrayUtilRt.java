// Stand-in for the host IDE's array utilities: only the members this code calls.
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtilRt {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(EMPTY_STRING_ARRAY);
  }
}
