// Stand-in for the host IDE's UI helpers: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
  public static Font getListFont() {
    return new Font(Font.DIALOG, Font.PLAIN, 13);
  }

  public static Color getListBackground() {
    return Color.WHITE;
  }

  public static Color getListSelectionBackground(boolean focused) {
    return focused ? new Color(0x2675BF) : new Color(0xD5D5D5);
  }
}
