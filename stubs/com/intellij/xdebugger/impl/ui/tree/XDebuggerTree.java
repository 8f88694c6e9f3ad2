// Stand-in for the host IDE's debugger implementation (variables tree): only the members this code calls.
package com.intellij.xdebugger.impl.ui.tree;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.util.List;

public class XDebuggerTree {
  public static final DataKey<XDebuggerTree> XDEBUGGER_TREE_KEY = DataKey.create("xdebugger.tree");
  public static final DataKey<List<XValueNodeImpl>> SELECTED_NODES = DataKey.create("xdebugger.selected.nodes");
}
