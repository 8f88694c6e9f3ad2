// Stand-in for the host IDE's label: only the members this code calls. Styles and colours are not applied here.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public void setComponentStyle(UIUtil.ComponentStyle style) {
  }

  public void setFontColor(UIUtil.FontColor color) {
  }
}
