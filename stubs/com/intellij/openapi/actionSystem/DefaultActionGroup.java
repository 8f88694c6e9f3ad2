// Stand-in for the host IDE's list of actions: only the members this code calls.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    addAll(java.util.List.of(actions));
  }

  public DefaultActionGroup(String text, boolean popup) {
    // The popup flag is lost, so isPopup() stays false, unlike the platform's group.
    super(text, popup);
  }

  public void add(AnAction action) {
    if (action != null) myActions.add(action);
  }

  public void addAll(List<? extends AnAction> actions) {
    actions.forEach(this::add);
  }

  public void addSeparator() {
    add(new Separator());
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(AnAction.EMPTY_ARRAY);
  }
}
