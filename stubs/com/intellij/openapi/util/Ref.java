// Stand-in for the host IDE's mutable holder: only the members this code calls.
package com.intellij.openapi.util;

public final class Ref<T> {
  private volatile T myValue;

  public Ref() {
  }

  public Ref(T value) {
    myValue = value;
  }

  public boolean isNull() {
    return myValue == null;
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }
}
