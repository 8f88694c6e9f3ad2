// Stand-in for the host IDE's tab contents of a tool window or run tab: only the members this code calls. It keeps
// its contents in order and the selected one, and tells its listeners of the selection.
package com.intellij.ui.content;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentManager {
  private final List<Content> myContents = new CopyOnWriteArrayList<>();
  private final List<ContentManagerListener> myListeners = new CopyOnWriteArrayList<>();
  private Content mySelected;

  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  public void addContent(Content content) {
    myContents.add(content);
    content.setManager(this);
  }

  public boolean removeContent(Content content, boolean dispose) {
    // dispose is ignored: neither the content nor its disposer is disposed, unlike the IDE, which
    // disposes both.
    if (!myContents.remove(content)) return false;
    if (mySelected == content) mySelected = null;
    return true;
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[0]);
  }

  /** Selects [content]: the listeners hear of the content losing the selection, then of [content] getting it. */
  public void setSelectedContent(Content content) {
    Content old = mySelected;
    mySelected = content;
    if (old != null && old != content) {
      for (ContentManagerListener listener : myListeners) listener.selectionChanged(new ContentManagerEvent(this, old));
    }
    for (ContentManagerListener listener : myListeners) listener.selectionChanged(new ContentManagerEvent(this, content));
  }

  public boolean isSelected(Content content) {
    return mySelected == content;
  }

  public void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  public void removeContentManagerListener(ContentManagerListener listener) {
    myListeners.remove(listener);
  }
}
