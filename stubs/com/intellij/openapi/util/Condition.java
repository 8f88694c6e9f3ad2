// Stand-in for the host IDE's condition: only the members this code calls.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Condition<T> {
  boolean value(T t);
}
