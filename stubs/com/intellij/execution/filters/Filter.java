// Stand-in for the host IDE's console line filter: only the members this code calls.
package com.intellij.execution.filters;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  Result applyFilter(String line, int entireLength);

  class Result {
  }
}
