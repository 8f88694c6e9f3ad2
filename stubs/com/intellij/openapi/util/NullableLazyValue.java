// Stand-in for the host IDE's lazy values: only the members this code calls.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public final class NullableLazyValue<T> {
  private final Supplier<T> mySupplier;
  private boolean myComputed;
  private T myValue;

  private NullableLazyValue(Supplier<T> supplier) {
    mySupplier = supplier;
  }

  public static <T> NullableLazyValue<T> lazyNullable(Supplier<T> supplier) {
    return new NullableLazyValue<>(supplier);
  }

  public synchronized T getValue() {
    if (!myComputed) {
      myValue = mySupplier.get();
      myComputed = true;
    }
    return myValue;
  }
}
