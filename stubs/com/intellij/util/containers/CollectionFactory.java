// Stand-in for the host IDE's collection factory: only the members this code calls.
package com.intellij.util.containers;

import java.util.Set;
import java.util.TreeSet;

public final class CollectionFactory {
  public static Set<String> createCaseInsensitiveStringSet() {
    return new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
  }
}
