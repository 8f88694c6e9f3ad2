// Stand-in for the host IDE's object utilities: only the members this code calls.
package com.intellij.util;

import java.util.function.Function;

public final class ObjectUtils {
  @SafeVarargs
  public static <T> T coalesce(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }

  public static <T, R> R doIfNotNull(T value, Function<? super T, ? extends R> function) {
    return value == null ? null : function.apply(value);
  }

  public static <T> T tryCast(Object value, Class<T> aClass) {
    return aClass.isInstance(value) ? aClass.cast(value) : null;
  }
}
