// Stand-in for the host IDE's recursion guards: only the members this code calls.
package com.intellij.openapi.util;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

public final class RecursionManager {
  private static final ThreadLocal<Set<Object>> ACTIVE = ThreadLocal.withInitial(HashSet::new);

  /** Null on re-entry with the same key. */
  public static <T> T doPreventingRecursion(Object key, boolean memoize, Supplier<T> computation) {
    if (!ACTIVE.get().add(key)) return null;
    try {
      return computation.get();
    }
    finally {
      ACTIVE.get().remove(key);
    }
  }
}
