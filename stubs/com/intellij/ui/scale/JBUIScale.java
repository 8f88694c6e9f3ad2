// Stand-in for the host IDE's UI scale: only the members this code calls. The scale here is 1.
package com.intellij.ui.scale;

import javax.swing.Icon;

public final class JBUIScale {
  public static <T extends Icon> T scaleIcon(T icon) {
    return icon;
  }
}
