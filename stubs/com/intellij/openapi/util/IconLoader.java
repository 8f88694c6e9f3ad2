// Stand-in for the host IDE's icon loader: only the members this code calls. Icons are not greyed out here.
package com.intellij.openapi.util;

import javax.swing.Icon;

public final class IconLoader {
  public static Icon getDisabledIcon(Icon icon) {
    return icon;
  }
}
