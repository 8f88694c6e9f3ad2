// Stand-in for the host IDE's tab content: only the members this code calls.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class Content {
  private final String myId;
  private final JComponent myComponent;
  private final String myDisplayName;
  private boolean myCloseable = true;

  public Content(String id, JComponent component, String displayName) {
    myId = id;
    myComponent = component;
    myDisplayName = displayName;
  }

  public String getId() {
    return myId;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }
}
