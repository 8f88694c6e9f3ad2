// Stand-in for the host IDE's processors: only the members this code calls.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public final class CommonProcessors {
  public static class CollectProcessor<T> implements Processor<T> {
    private final Collection<T> myResults = new ArrayList<>();

    @Override
    public boolean process(T t) {
      myResults.add(t);
      return true;
    }

    public Collection<T> getResults() {
      return myResults;
    }
  }
}
