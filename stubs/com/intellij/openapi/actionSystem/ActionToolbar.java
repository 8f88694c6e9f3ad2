// Stand-in for the host IDE's toolbar of actions: only the members this code calls. Its component holds the
// components of the actions that make their own, at their preferred size.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionToolbar {
  private final JPanel myComponent = new JPanel();

  public ActionToolbar(String place, ActionGroup group) {
    for (AnAction action : group.getChildren(null)) {
      if (!(action instanceof CustomComponentAction custom)) continue;
      Presentation presentation = new Presentation();
      JComponent component = custom.createCustomComponent(presentation, place);
      presentation.putClientProperty(CustomComponentAction.COMPONENT_KEY, component);
      component.setSize(component.getPreferredSize());
      myComponent.add(component);
    }
  }

  public void setTargetComponent(JComponent component) {
  }

  /**
   * Ignored here; the IDE's toolbar calls the listener whenever its actions update.
   */
  public void addListener(ActionToolbarListener listener, com.intellij.openapi.Disposable parentDisposable) {
  }

  public void setMiniMode(boolean miniMode) {
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
