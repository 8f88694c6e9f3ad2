// Stand-in for the host IDE's UI utilities: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
  public static String replaceMnemonicAmpersand(String text) {
    return text.replace("&", "");
  }

  /**
   * Colours and the font are fixed here, where the host's follow the current theme.
   */
  public static Color getPanelBackground() {
    return Color.WHITE;
  }

  public static Color getErrorForeground() {
    return Color.RED;
  }

  public static Font getListFont() {
    return new Font(Font.DIALOG, Font.PLAIN, 13);
  }

  public static Color getListBackground() {
    return Color.WHITE;
  }

  public static Color getListSelectionBackground(boolean focused) {
    return focused ? new Color(0x2675BF) : new Color(0xD5D5D5);
  }

  public enum ComponentStyle { SMALL }

  public enum FontColor { BRIGHTER }
}
