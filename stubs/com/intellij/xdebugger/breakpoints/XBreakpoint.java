// Stand-in for the host IDE's debugger API (breakpoints): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XSourcePosition;

public interface XBreakpoint<P extends XBreakpointProperties> {
  XBreakpointType<?, P> getType();

  XSourcePosition getSourcePosition();
}
