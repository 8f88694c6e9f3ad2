// Stand-in for the host IDE's keymap helpers: only the members this code calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ShortcutSet;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public final class KeymapUtil {
  public static String getFirstKeyboardShortcutText(ShortcutSet set) {
    KeyStroke stroke = set.getKeyStroke();
    String modifiers = InputEvent.getModifiersExText(stroke.getModifiers());
    return (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(stroke.getKeyCode());
  }
}
