// Stand-in for the host IDE's debugger API (places a value is shown in): only the members this code calls.
package com.intellij.xdebugger.frame;

public enum XValuePlace {
  TREE, TOOLTIP
}
