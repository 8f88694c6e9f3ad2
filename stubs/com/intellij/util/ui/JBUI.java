// Stand-in for the host IDE's scaled UI helpers: only the members this code calls.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  public static final class CurrentTheme {
    public static final class ToolWindow {
      public static java.awt.Color borderColor() {
        // A fixed colour here, where the host's follows the current theme.
        return java.awt.Color.LIGHT_GRAY;
      }
    }
  }

  /**
   * These borders are in raw pixels, where the host's scale them by the IDE's UI scale.
   */
  public static final class Borders {
    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static Border customLine(java.awt.Color color, int top, int left, int bottom, int right) {
      return BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }

    public static Border empty(int offset) {
      return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border emptyRight(int offset) {
      return empty(0, 0, 0, offset);
    }
  }
}
