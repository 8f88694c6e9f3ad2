// Stand-in for the host IDE's function interface: only the members this code calls.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
