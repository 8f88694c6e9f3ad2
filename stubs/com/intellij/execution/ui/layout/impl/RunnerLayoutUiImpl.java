// Stand-in for the host IDE's tabbed layout of a run: only the members this code calls. Tabs are kept in a list.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ui.content.Content;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

public class RunnerLayoutUiImpl implements RunnerLayoutUi {
  private final List<Content> myContents = new ArrayList<>();
  private final RunnerLayout myLayout = new RunnerLayout();

  @Override
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    return new Content(contentId, component, displayName);
  }

  @Override
  public void addContent(Content content) {
    myContents.add(content);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    return myContents.remove(content);
  }

  @Override
  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  @Override
  public Content findContent(String contentId) {
    return myContents.stream().filter(it -> it.getId().equals(contentId)).findFirst().orElse(null);
  }

  @Override
  public void selectAndFocus(Content content, boolean requestFocus, boolean forced) {
  }

  public RunnerLayout getLayout() {
    return myLayout;
  }

  public static class RunnerLayout {
    public void clearStateFor(Content content) {
    }
  }
}
