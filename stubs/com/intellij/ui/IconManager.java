// Stand-in for the host IDE's icon loading: only the members this code calls. Icons are empty (nothing is drawn here).
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon loadRasterizedIcon(String path, ClassLoader classLoader, int cacheKey, int flags) {
    return new ImageIcon();
  }

  public Icon loadRasterizedIcon(String path, String expUIPath, ClassLoader classLoader, int cacheKey, int flags) {
    return new ImageIcon();
  }
}
