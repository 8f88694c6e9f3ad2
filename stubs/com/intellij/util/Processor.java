// Stand-in for the host IDE's processor: only the members this code calls.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  /** False stops the processing. */
  boolean process(T t);
}
