// Stand-in for the host IDE's tabs of a run layout: only the members this code calls.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.tabs.TabInfo;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBRunnerTabs extends JPanel {
  private final List<TabInfo> myTabs = new CopyOnWriteArrayList<>();

  public JBRunnerTabs() {
    super(new BorderLayout());
  }

  public List<TabInfo> getTabs() {
    return myTabs;
  }

  void addTab(JComponent component) {
    myTabs.add(new TabInfo(component));
    if (myTabs.size() == 1) add(component, BorderLayout.CENTER);
  }

  void removeTab(JComponent component) {
    myTabs.removeIf(tab -> tab.getComponent() == component);
    remove(component);
  }
}
