// Stand-in for the host IDE's index data indexers: only the members this code calls.
package com.intellij.util.indexing;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<K, V, D> {
  Map<K, V> map(D inputData);
}
