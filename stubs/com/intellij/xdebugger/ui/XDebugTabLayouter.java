// Stand-in for the host IDE's debugger API (layout of a session's tab): only the members this code calls.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.RunnerLayoutUi;

public class XDebugTabLayouter {
  /** Called with the tab's layout once the tab is built. */
  public void registerAdditionalContent(RunnerLayoutUi ui) {
  }
}
