// Stand-in for the host IDE's layered icon: only the members this code calls. Layers are painted in order, shifted.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myX;
  private final int[] myY;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myX = new int[layerCount];
    myY = new int[layerCount];
  }

  /** The icons the supplier gives, each on its own layer, unshifted. */
  public static LayeredIcon layeredIcon(java.util.function.Supplier<Icon[]> icons) {
    Icon[] layers = icons.get();
    LayeredIcon icon = new LayeredIcon(layers.length);
    for (int i = 0; i < layers.length; i++) icon.setIcon(layers[i], i, 0, 0);
    return icon;
  }

  public void setIcon(Icon icon, int layer, int hShift, int vShift) {
    myIcons[layer] = icon;
    myX[layer] = hShift;
    myY[layer] = vShift;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myX[i], y + myY[i]);
    }
  }

  @Override
  public int getIconWidth() {
    int width = 0;
    // A negative shift adds nothing to the width here, and the layer is painted left of x. The
    // platform's LayeredIcon widens the icon and offsets painting to keep every layer inside it.
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) width = Math.max(width, myIcons[i].getIconWidth() + Math.max(0, myX[i]));
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (int i = 0; i < myIcons.length; i++) if (myIcons[i] != null) height = Math.max(height, myIcons[i].getIconHeight() + Math.max(0, myY[i]));
    return height;
  }
}
