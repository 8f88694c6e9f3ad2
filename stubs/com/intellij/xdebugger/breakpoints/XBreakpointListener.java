// Stand-in for the host IDE's debugger API (breakpoint listeners): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

public interface XBreakpointListener<B extends XBreakpoint<?>> {
  default void breakpointAdded(B breakpoint) {
  }

  default void breakpointRemoved(B breakpoint) {
  }
}
