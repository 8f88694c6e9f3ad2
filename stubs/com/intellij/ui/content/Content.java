// Stand-in for the host IDE's tab content: only the members this code calls.
package com.intellij.ui.content;

public class Content {
  private boolean myCloseable = true;
  private javax.swing.JComponent myComponent;

  public javax.swing.JComponent getComponent() {
    return myComponent;
  }

  public void setComponent(javax.swing.JComponent component) {
    myComponent = component;
  }

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }
}
