// Stand-in for the host IDE's border layout panel: only the members this code calls.
package com.intellij.util.ui.components;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    super(new BorderLayout());
  }

  public BorderLayoutPanel addToCenter(JComponent component) {
    add(component, BorderLayout.CENTER);
    return this;
  }

  public BorderLayoutPanel addToBottom(JComponent component) {
    add(component, BorderLayout.SOUTH);
    return this;
  }

  public BorderLayoutPanel addToRight(JComponent component) {
    add(component, BorderLayout.EAST);
    return this;
  }

  public BorderLayoutPanel addToLeft(JComponent component) {
    add(component, BorderLayout.WEST);
    return this;
  }

  public BorderLayoutPanel addToTop(JComponent component) {
    add(component, BorderLayout.NORTH);
    return this;
  }
}
