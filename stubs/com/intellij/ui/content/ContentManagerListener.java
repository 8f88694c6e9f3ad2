// Stand-in for the host IDE's listener of tab contents: only the members this code calls.
package com.intellij.ui.content;

public interface ContentManagerListener {
  default void selectionChanged(ContentManagerEvent event) {
  }
}
