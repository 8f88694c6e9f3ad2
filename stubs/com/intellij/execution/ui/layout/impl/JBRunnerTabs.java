// Stand-in for the host IDE's tabs of a run layout: only the members this code calls. Layouts here show no tabs.
package com.intellij.execution.ui.layout.impl;

import com.intellij.ui.tabs.TabInfo;

import javax.swing.JPanel;
import java.util.List;

public class JBRunnerTabs extends JPanel {
  public List<TabInfo> getTabs() {
    return List.of();
  }
}
