// Stand-in for the host IDE's pattern conditions: only the members this code calls.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class PatternCondition<T> {
  public PatternCondition(String debugMethodName) {
  }

  public abstract boolean accepts(T t, ProcessingContext context);
}
