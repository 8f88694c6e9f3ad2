// Stand-in for the host IDE's action: only the members this code calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  protected AnAction() {
  }

  protected AnAction(String text) {
  }

  protected AnAction(String text, String description, Icon icon) {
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
}
