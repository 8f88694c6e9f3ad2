// Stand-in for the host IDE's UI utilities: only the members this code calls.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;

public final class SwingHelper {
  /**
   * The font and carryTextOver are ignored here, unlike the host, which applies them.
   */
  public static JEditorPane createHtmlViewer(boolean carryTextOver, Font font, Color background, Color foreground) {
    JEditorPane pane = new JEditorPane("text/html", "");
    pane.setEditable(false);
    pane.setBackground(background);
    pane.setForeground(foreground);
    return pane;
  }
}
