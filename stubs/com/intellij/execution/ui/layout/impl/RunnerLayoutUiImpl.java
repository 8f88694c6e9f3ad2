// Stand-in for the host IDE's tabbed layout of a run: only the members this code calls. Its contents live in one
// content manager; a content's tab and place in the grid are kept with it.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ui.content.Content;

public class RunnerLayoutUiImpl implements RunnerLayoutUi {
  private final RunnerLayout myLayout = new RunnerLayout();
  private final javax.swing.JPanel myComponent = new javax.swing.JPanel();
  private final com.intellij.ui.content.ContentManager myContentManager = new com.intellij.ui.content.ContentManager();
  private final java.util.Map<Content, String> myIds = new java.util.concurrent.ConcurrentHashMap<>();
  private final java.util.Map<Content, Object[]> myPlaces = new java.util.concurrent.ConcurrentHashMap<>();
  private final com.intellij.execution.ui.layout.LayoutStateDefaults myDefaults = new com.intellij.execution.ui.layout.LayoutStateDefaults();
  private final com.intellij.execution.ui.layout.LayoutViewOptions myOptions = new com.intellij.execution.ui.layout.LayoutViewOptions();

  @Override
  public Content createContent(String contentId, javax.swing.JComponent component, String displayName, javax.swing.Icon icon,
                               javax.swing.JComponent toFocus) {
    // Icon and focus target are dropped here; the host keeps both.
    Content content = myContentManager.getFactory().createContent(component, displayName, false);
    myIds.put(content, contentId);
    return content;
  }

  @Override
  public void addContent(Content content) {
    myContentManager.addContent(content);
  }

  @Override
  public void addContent(Content content, int defaultTabId, com.intellij.execution.ui.layout.PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    myPlaces.put(content, new Object[]{defaultTabId, defaultPlace, defaultIsMinimized});
    addContent(content);
  }

  /** The tab, place in the grid and minimized state a content was added with, or null. */
  public Object[] getPlace(Content content) {
    return myPlaces.get(content);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    return myContentManager.removeContent(content, dispose);
  }

  @Override
  public Content[] getContents() {
    return myContentManager.getContents();
  }

  @Override
  public Content findContent(String contentId) {
    for (Content content : getContents()) if (contentId.equals(myIds.get(content))) return content;
    return null;
  }

  @Override
  public void selectAndFocus(Content content, boolean requestFocus, boolean forced) {
    // Only selects; focus is never requested here, whatever the flags.
    myContentManager.setSelectedContent(content);
  }

  @Override
  public com.intellij.ui.content.ContentManager getContentManager() {
    return myContentManager;
  }

  @Override
  public void addListener(com.intellij.ui.content.ContentManagerListener listener, com.intellij.openapi.Disposable parent) {
    myContentManager.addContentManagerListener(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> myContentManager.removeContentManagerListener(listener));
  }

  @Override
  public com.intellij.execution.ui.layout.LayoutStateDefaults getDefaults() {
    return myDefaults;
  }

  @Override
  public com.intellij.execution.ui.layout.LayoutViewOptions getOptions() {
    return myOptions;
  }

  /** The contents are not laid out in tabs here: the layout's component is an empty panel. */
  @Override
  public javax.swing.JComponent getComponent() {
    return myComponent;
  }

  public RunnerLayout getLayout() {
    return myLayout;
  }

  public static class RunnerLayout {
    /**
     * Keeps no state here, so there is none to clear.
     */
    public void clearStateFor(Content content) {
    }
  }
}
