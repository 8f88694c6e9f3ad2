// Stand-in for the host IDE's consumer that may throw: only the members this code calls.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<T, E extends Throwable> {
  void consume(T t) throws E;
}
