// Stand-in for the host IDE's computation that may throw: only the members this code calls.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableComputable<T, E extends Throwable> {
  T compute() throws E;
}
