// Stand-in for the host IDE's icon set: only the members this code calls. Icons are empty (nothing is drawn here).
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class AllIcons {
  public static final class Actions {
    public static final Icon Execute = new ImageIcon();
    public static final Icon StartDebugger = new ImageIcon();
  }

  public static final class General {
    public static final Icon Add = new ImageIcon();
    public static final Icon Web = new ImageIcon();
  }
}
