// Stand-in for the host IDE's UI utilities: only the members this code calls.
package com.intellij.util.ui;

public final class UIUtil {
  public enum ComponentStyle { SMALL }

  public enum FontColor { BRIGHTER }
}
