// Stand-in for the host IDE's tab content: only the members this code calls.
package com.intellij.ui.content;

public class Content {
  private boolean myCloseable = true;

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }
}
