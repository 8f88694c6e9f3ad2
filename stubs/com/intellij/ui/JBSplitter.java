// Stand-in for the host IDE's split panel: only the members this code calls.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class JBSplitter extends JPanel {
  private JComponent myFirst;
  private JComponent mySecond;

  /**
   * Both arguments are ignored: the components sit in a BorderLayout with no divider, unlike the
   * platform splitter.
   */
  public JBSplitter(boolean vertical, float proportion) {
    super(new BorderLayout());
  }

  public JBSplitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public JComponent getFirstComponent() {
    return myFirst;
  }

  public void setFirstComponent(JComponent component) {
    if (myFirst != null) remove(myFirst);
    myFirst = component;
    if (component != null) add(component, BorderLayout.CENTER);
  }

  public JComponent getSecondComponent() {
    return mySecond;
  }

  public void setSecondComponent(JComponent component) {
    if (mySecond != null) remove(mySecond);
    mySecond = component;
    if (component != null) add(component, BorderLayout.SOUTH);
  }
}
