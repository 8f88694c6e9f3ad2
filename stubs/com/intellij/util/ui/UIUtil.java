// Stand-in for the host IDE's UI colours: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Color;

public final class UIUtil {
  public static Color getListBackground() {
    return Color.WHITE;
  }

  public static Color getListSelectionBackground(boolean focused) {
    return focused ? new Color(0x2675BF) : new Color(0xD5D5D5);
  }
}
