// Stand-in for the host IDE's lookup elements: only the members this code calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;

public abstract class LookupElement {
  public abstract String getLookupString();

  public Object getObject() {
    return this;
  }

  public void handleInsert(InsertionContext context) {
  }

  /** Higher comes first in the lookup. */
  public double getPriority() {
    return 0;
  }
}
