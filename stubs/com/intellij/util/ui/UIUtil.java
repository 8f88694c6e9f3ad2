// Stand-in for the host IDE's UI helpers: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Font;

public final class UIUtil {
  public static Font getListFont() {
    return new Font(Font.DIALOG, Font.PLAIN, 13);
  }

  public enum ComponentStyle { SMALL }

  public enum FontColor { BRIGHTER }
}
