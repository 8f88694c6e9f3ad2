// Stand-in for the host IDE's UI helpers: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Font;

public final class UIUtil {
  public static java.awt.Color getListBackground() {
    return java.awt.Color.WHITE;
  }

  public static Font getListFont() {
    return new Font(Font.DIALOG, Font.PLAIN, 13);
  }
}
