// Stand-in for the host IDE's color schemes: only the members this code calls. There is one, light, scheme.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public class EditorColorsScheme {
  public static final EditorColorsScheme DEFAULT = new EditorColorsScheme();

  public Color getDefaultBackground() {
    return Color.WHITE;
  }
}
