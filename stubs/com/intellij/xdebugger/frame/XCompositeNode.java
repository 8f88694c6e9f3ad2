// Stand-in for the host IDE's debugger API (tree nodes with children): only the members this code calls.
package com.intellij.xdebugger.frame;

public interface XCompositeNode {
  void addChildren(XValueChildrenList children, boolean last);

  void tooManyChildren(int remaining, Runnable addNextChildren);

  void setErrorMessage(String errorMessage);

  boolean isObsolete();
}
