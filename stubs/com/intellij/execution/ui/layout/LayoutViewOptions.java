// Stand-in for the host IDE's options of a run layout: only the members this code calls.
package com.intellij.execution.ui.layout;

public class LayoutViewOptions {
  private boolean myMoveToGridActionEnabled = true;

  public LayoutViewOptions setMoveToGridActionEnabled(boolean enabled) {
    myMoveToGridActionEnabled = enabled;
    return this;
  }

  public boolean isMoveToGridActionEnabled() {
    return myMoveToGridActionEnabled;
  }
}
