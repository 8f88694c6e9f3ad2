// Stand-in for the host IDE's scaled UI helpers: only the members this code calls.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  public static final class Borders {
    public static Border empty(int offset) {
      return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }

    public static Border empty() {
      return empty(0);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border emptyRight(int offset) {
      return empty(0, 0, 0, offset);
    }
  }
}
