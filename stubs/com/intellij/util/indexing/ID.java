// Stand-in for the host IDE's index ids: only the members this code calls.
package com.intellij.util.indexing;

public final class ID<K, V> {
  private final String myName;

  private ID(String name) {
    myName = name;
  }

  public static <K, V> ID<K, V> create(String name) {
    return new ID<>(name);
  }

  public String getName() {
    return myName;
  }
}
