// Stand-in for the host IDE's debugger API (value containers): only the members this code calls.
package com.intellij.xdebugger.frame;

public abstract class XValueContainer {
  public void computeChildren(XCompositeNode node) {
    node.addChildren(new XValueChildrenList(), true);
  }
}
