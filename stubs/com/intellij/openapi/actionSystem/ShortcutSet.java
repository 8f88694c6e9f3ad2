// Stand-in for the host IDE's keyboard shortcuts: only the members this code calls. A shortcut set is one key stroke.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class ShortcutSet {
  private final KeyStroke myKeyStroke;

  public ShortcutSet(KeyStroke keyStroke) {
    myKeyStroke = keyStroke;
  }

  public KeyStroke getKeyStroke() {
    return myKeyStroke;
  }
}
