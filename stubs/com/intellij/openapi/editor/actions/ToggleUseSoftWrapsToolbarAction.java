// Stand-in for the host IDE's console toolbar action: only the members this code calls.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class ToggleUseSoftWrapsToolbarAction extends AnAction {
  /**
   * Does nothing here; the platform's action toggles soft wraps of the editor.
   */
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
