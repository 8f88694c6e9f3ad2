// Stand-in for the host IDE's throwing runnable: only the members this code calls.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableRunnable<E extends Throwable> {
  void run() throws E;
}
