// Stand-in for the host IDE's debugger API (breakpoint properties): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {
  public abstract T getState();

  public abstract void loadState(T state);
}
