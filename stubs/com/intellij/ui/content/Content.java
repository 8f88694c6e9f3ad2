// Stand-in for the host IDE's tab content: only the members this code calls.
package com.intellij.ui.content;

public class Content {
  private boolean myCloseable = true;
  private final javax.swing.JComponent myComponent;
  private final String myDisplayName;
  private ContentManager myManager;
  private com.intellij.openapi.actionSystem.ActionGroup myActions;

  public Content(javax.swing.JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public javax.swing.JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public void setManager(ContentManager manager) {
    myManager = manager;
  }

  public boolean isSelected() {
    return myManager != null && myManager.isSelected(this);
  }

  public com.intellij.openapi.actionSystem.ActionGroup getActions() {
    return myActions;
  }

  public void setActions(com.intellij.openapi.actionSystem.ActionGroup actions, String place, javax.swing.JComponent contextComponent) {
    myActions = actions;
  }

  public boolean isCloseable() {
    return myCloseable;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }
}
