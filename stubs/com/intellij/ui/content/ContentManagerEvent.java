// Stand-in for the host IDE's event of tab contents: only the members this code calls.
package com.intellij.ui.content;

public class ContentManagerEvent {
  private final ContentManager myManager;
  private final Content myContent;

  public ContentManagerEvent(ContentManager manager, Content content) {
    myManager = manager;
    myContent = content;
  }

  public Content getContent() {
    return myContent;
  }
}
