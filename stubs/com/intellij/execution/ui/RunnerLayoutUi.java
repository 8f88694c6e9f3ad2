// Stand-in for the host IDE's tabbed layout of a run: only the members this code calls.
package com.intellij.execution.ui;

import com.intellij.ui.content.Content;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface RunnerLayoutUi {
  Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus);

  void addContent(Content content);

  boolean removeContent(Content content, boolean dispose);

  Content[] getContents();

  Content findContent(String contentId);

  void selectAndFocus(Content content, boolean requestFocus, boolean forced);

  void addContent(Content content, int defaultTabId, com.intellij.execution.ui.layout.PlaceInGrid defaultPlace, boolean defaultIsMinimized);

  com.intellij.ui.content.ContentManager getContentManager();

  void addListener(com.intellij.ui.content.ContentManagerListener listener, com.intellij.openapi.Disposable parent);

  com.intellij.execution.ui.layout.LayoutStateDefaults getDefaults();

  com.intellij.execution.ui.layout.LayoutViewOptions getOptions();

  JComponent getComponent();

  final class Factory {
    private static final Factory INSTANCE = new Factory();

    /**
     * The project is ignored: every project shares one factory.
     */
    public static Factory getInstance(com.intellij.openapi.project.Project project) {
      return INSTANCE;
    }

    /**
     * Every argument is ignored and each call gives a new layout, where the host uses the runner
     * id and titles.
     */
    public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, com.intellij.openapi.Disposable parent) {
      return new com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl();
    }
  }
}
