// Stand-in for the host IDE's tabbed layout of a run: a panel holding a toolbar row and the tabs of its contents.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ui.content.Content;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.LinkedHashMap;
import java.util.Map;

public class RunnerLayoutPanel implements RunnerLayoutUi {
  private final Map<String, Content> myContents = new LinkedHashMap<>();
  private final JBRunnerTabs myTabs = new JBRunnerTabs();
  private final JPanel myComponent = new JPanel(new BorderLayout());

  public RunnerLayoutPanel() {
    JPanel inner = new JPanel(new BorderLayout());
    inner.add(new JPanel(), BorderLayout.NORTH);
    inner.add(myTabs, BorderLayout.CENTER);
    myComponent.add(inner, BorderLayout.CENTER);
  }

  @Override
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    Content content = new Content();
    content.setComponent(component);
    myContents.put(contentId, content);
    return content;
  }

  @Override
  public void addContent(Content content) {
    myTabs.addTab(content.getComponent());
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    myTabs.removeTab(content.getComponent());
    return myContents.values().remove(content);
  }

  @Override
  public Content[] getContents() {
    return myContents.values().toArray(new Content[0]);
  }

  @Override
  public Content findContent(String contentId) {
    return myContents.get(contentId);
  }

  @Override
  public void selectAndFocus(Content content, boolean requestFocus, boolean forced) {
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }
}
