// Stand-in for the host IDE's JavaScript project wizard: only the members this code calls.
package com.intellij.lang.javascript.frameworks;

public interface ReactLikeProjectGenerator {
  int order();
}
