// Stand-in for the host IDE's intention priorities: only the members this code calls.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction extends PriorityAction {
  @Override
  default Priority getPriority() {
    return Priority.HIGH;
  }
}
