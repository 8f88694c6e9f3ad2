// Stand-in for the host IDE's debugger implementation (line breakpoints of editors): only the members this code calls.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.openapi.actionSystem.DataKey;

public final class XLineBreakpointManager {
  public static final DataKey<Integer> BREAKPOINT_LINE_KEY = DataKey.create("xdebugger.breakpoint.line");
}
