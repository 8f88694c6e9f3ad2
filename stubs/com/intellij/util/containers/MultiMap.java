// Stand-in for the host IDE's multi-valued map: only the members this code calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class MultiMap<K, V> {
  private final LinkedHashMap<K, List<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public Collection<V> values() {
    return myMap.values().stream().flatMap(List::stream).toList();
  }
}
