// Stand-in for the host IDE's debugger API (line breakpoints): only the members this code calls.
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P extends XBreakpointProperties> extends XBreakpoint<P> {
  @Override
  XLineBreakpointType<P> getType();

  int getLine();

  String getFileUrl();
}
