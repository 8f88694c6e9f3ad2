// Stand-in for the host IDE's debugger implementation (watches view): only the members this code calls.
package com.intellij.xdebugger.impl.frame;

import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

public class XWatchesViewImpl {
  private final XDebuggerTree myTree = new XDebuggerTree();

  public XDebuggerTree getTree() {
    return myTree;
  }
}
