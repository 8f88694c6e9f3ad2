// Stand-in for the host IDE's search results: only the members this code calls.
package com.intellij.util;

import java.util.Iterator;

/** The results of a search, found when it is made. */
public interface Query<T> extends Iterable<T> {
  default T findFirst() {
    Iterator<T> iterator = iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }

  default boolean forEach(Processor<? super T> processor) {
    for (T result : this) {
      if (!processor.process(result)) return false;
    }
    return true;
  }
}
