// Stand-in for the host IDE's debugger API (suspend contexts): only the members this code calls.
package com.intellij.xdebugger.frame;

public abstract class XSuspendContext {
  public XExecutionStack getActiveExecutionStack() {
    return null;
  }

  public XExecutionStack[] getExecutionStacks() {
    return new XExecutionStack[0];
  }
}
