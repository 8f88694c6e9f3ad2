// Stand-in for the host IDE's tabbed layout of a run: only the members this code calls.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ui.content.Content;

public abstract class RunnerLayoutUiImpl implements RunnerLayoutUi {
  private final RunnerLayout myLayout = new RunnerLayout();

  @Override
  public javax.swing.JComponent getComponent() {
    return null;
  }

  public RunnerLayout getLayout() {
    return myLayout;
  }

  public static class RunnerLayout {
    public void clearStateFor(Content content) {
    }
  }
}
