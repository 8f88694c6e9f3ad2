// Stand-in for the host IDE's debugger API (breakpoint manager): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointManager {
  XBreakpoint<?>[] getAllBreakpoints();

  void removeBreakpoint(XBreakpoint<?> breakpoint);

  /** Tells [listener] of the breakpoints of [type] added or removed from now on. */
  <B extends XBreakpoint<?>> void addBreakpointListener(XBreakpointType<?, ?> type, XBreakpointListener<B> listener);

  void addBreakpointListener(XBreakpointListener<XBreakpoint<?>> listener);
}
