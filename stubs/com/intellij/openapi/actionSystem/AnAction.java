// Stand-in for the host IDE's action: only the members this code calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();

  protected AnAction() {
  }

  protected AnAction(String text) {
    myTemplatePresentation.setText(text);
  }

  /**
   * Description and icon are dropped here; the IDE's AnAction puts them in the template
   * presentation.
   */
  protected AnAction(String text, String description, Icon icon) {
    this(text);
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final String getTemplateText() {
    return myTemplatePresentation.getText();
  }

  protected AnAction(Supplier<String> text) {
    this(text.get());
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);

  /** Binds the key stroke of [shortcuts] in [component] (while it or a child has the focus) to this action. */
  public void registerCustomShortcutSet(ShortcutSet shortcuts, javax.swing.JComponent component) {
    component.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(shortcuts.getKeyStroke(), this);
    component.getActionMap().put(this, new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent event) {
        AnAction.this.actionPerformed(new AnActionEvent(dataId -> null));
      }
    });
  }
}
