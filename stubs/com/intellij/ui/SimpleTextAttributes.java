// Stand-in for the host IDE's text styles: only the members this code calls.
package com.intellij.ui;

import java.awt.Color;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = 0;
  public static final int STYLE_BOLD = 1;

  private final int myStyle;

  public SimpleTextAttributes(int style, Color foreground) {
    // The foreground is dropped here; the IDE's attributes keep it.
    myStyle = style;
  }

  public int getStyle() {
    return myStyle;
  }
}
