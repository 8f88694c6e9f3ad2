// Stand-in for the host IDE's group of actions: only the members this code calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean myPopup;

  protected ActionGroup() {
  }

  public boolean isPopup() {
    return myPopup;
  }

  public void setPopup(boolean popup) {
    myPopup = popup;
  }

  /**
   * The popup argument is ignored here, so isPopup stays false; the IDE's ActionGroup makes such a
   * group a popup.
   */
  protected ActionGroup(String text, boolean popup) {
    super(text);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
