// Stand-in for the host IDE's debugger implementation (tab of a debug session): only the members this code calls.
package com.intellij.xdebugger.impl.ui;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.frame.XWatchesViewImpl;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds an empty layout, watches view and panel; the panel only carries new, default session data.
 */
public class XDebugSessionTab {
  private final RunnerLayoutUi myUi = new RunnerLayoutUiImpl();
  private final XWatchesViewImpl myWatchesView = new XWatchesViewImpl();
  private final JPanel myComponent = new JPanel();

  public XDebugSessionTab(XDebugSessionImpl session) {
    myComponent.putClientProperty(XDebugSessionData.DATA_KEY.getName(), new XDebugSessionData());
  }

  public RunnerLayoutUi getUi() {
    return myUi;
  }

  public XWatchesViewImpl getWatchesView() {
    return myWatchesView;
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
