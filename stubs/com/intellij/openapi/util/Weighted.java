// Stand-in for the host IDE's weighted items: only the members this code calls.
package com.intellij.openapi.util;

public interface Weighted {
  double getWeight();
}
