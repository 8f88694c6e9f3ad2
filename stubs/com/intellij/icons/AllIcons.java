// Stand-in for the host IDE's icon set: only the members this code calls. Icons are empty (nothing is drawn here).
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
  public static final class General {
    public static final Icon Web = new ImageIcon();
  }
}
