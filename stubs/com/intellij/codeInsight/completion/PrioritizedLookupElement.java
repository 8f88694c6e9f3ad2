// Stand-in for the host IDE's prioritized lookup elements: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class PrioritizedLookupElement extends LookupElement {
  private final LookupElement myDelegate;
  private final double myPriority;

  private PrioritizedLookupElement(LookupElement delegate, double priority) {
    myDelegate = delegate;
    myPriority = priority;
  }

  /**
   * Wrapping an element that already has a priority nests it here, whereas the host's version
   * first unwraps the old priority.
   */
  public static LookupElement withPriority(LookupElement element, double priority) {
    return new PrioritizedLookupElement(element, priority);
  }

  @Override
  public String getLookupString() {
    return myDelegate.getLookupString();
  }

  @Override
  public Object getObject() {
    return myDelegate.getObject();
  }

  @Override
  public void handleInsert(InsertionContext context) {
    myDelegate.handleInsert(context);
  }

  @Override
  public double getPriority() {
    return myPriority;
  }
}
