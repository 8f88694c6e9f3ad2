// Stand-in for the host IDE's tab content: only the members this code calls.
package com.intellij.ui.content;

public class Content {
  private boolean myCloseable = true;
  private com.intellij.openapi.Disposable myDisposer;

  public void setDisposer(com.intellij.openapi.Disposable disposer) {
    myDisposer = disposer;
  }

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }
}
