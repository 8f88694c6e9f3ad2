// Stand-in for the host IDE's default tabs of a run layout: only the members this code calls.
package com.intellij.execution.ui.layout;

import javax.swing.Icon;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayoutStateDefaults {
  private final Map<Integer, String> myTabs = new ConcurrentHashMap<>();

  public LayoutStateDefaults initTabDefaults(int tabId, String defaultTabText, Icon defaultTabIcon) {
    // The icon is dropped here.
    myTabs.put(tabId, defaultTabText);
    return this;
  }

  public String getTabText(int tabId) {
    return myTabs.get(tabId);
  }
}
