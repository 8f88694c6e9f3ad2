// Stand-in for the host IDE's debugger implementation (data of a session kept across restarts): only the members this code calls.
package com.intellij.xdebugger.impl.ui;

import com.intellij.openapi.actionSystem.DataKey;

public class XDebugSessionData {
  public static final DataKey<XDebugSessionData> DATA_KEY = DataKey.create("XDebugSessionData");

  private boolean myBreakpointsMuted;

  public boolean isBreakpointsMuted() {
    return myBreakpointsMuted;
  }
}
