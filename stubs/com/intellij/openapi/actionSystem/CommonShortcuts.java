// Stand-in for the host IDE's common shortcuts: only the members this code calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
  public static final ShortcutSet MOVE_UP = new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
  public static final ShortcutSet MOVE_DOWN = new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
  /**
   * Ctrl on every platform here; the IDE uses Cmd on macOS.
   */
  private static final ShortcutSet CTRL_ENTER = new ShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));

  public static ShortcutSet getCtrlEnter() {
    return CTRL_ENTER;
  }
}
