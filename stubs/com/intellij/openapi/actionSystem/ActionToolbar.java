// Stand-in for the host IDE's toolbar of actions: only the members this code calls.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionToolbar {
  private final JPanel myComponent = new JPanel();

  public void setTargetComponent(JComponent component) {
  }

  public void addListener(ActionToolbarListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  public void setMiniMode(boolean miniMode) {
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
