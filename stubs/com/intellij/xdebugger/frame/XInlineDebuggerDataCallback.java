// Stand-in for the host IDE's debugger API (inline debugger data): only the members this code calls.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XSourcePosition;

public abstract class XInlineDebuggerDataCallback {
  public abstract void computed(XSourcePosition position);
}
