// Stand-in for the host IDE's scaled UI helpers: only the members this code calls.
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class JBUI {
  public static final class Borders {
    public static Border empty(int offset) {
      return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }
  }
}
