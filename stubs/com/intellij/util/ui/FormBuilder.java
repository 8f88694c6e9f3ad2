// Stand-in for the host IDE's form layouts: only the members this code calls.
package com.intellij.util.ui;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Labelled rows, one under the other. */
public final class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    myPanel.add(new JLabel(label));
    myPanel.add(component);
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }
}
