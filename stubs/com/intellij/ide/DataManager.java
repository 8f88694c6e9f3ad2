// Stand-in for the host IDE's data manager: only the members this code calls. A data context carries user data
// under the key's name.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

public final class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  /** The data context of [component]: inside an editor's component, it answers the editor. */
  public DataContext getDataContext(java.awt.Component component) {
    com.intellij.openapi.editor.Editor editor = null;
    for (java.awt.Component c = component; c != null && editor == null; c = c.getParent()) {
      if (c instanceof com.intellij.openapi.editor.impl.EditorComponentImpl editorComponent) editor = editorComponent.getEditor();
    }
    com.intellij.openapi.editor.Editor found = editor;
    return dataId -> com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.getName().equals(dataId) ? found : null;
  }

  public DataContext getDataContext(java.awt.Component component, int x, int y) {
    return getDataContext(component);
  }

  @SuppressWarnings("unchecked")
  public <T> T loadFromDataContext(DataContext dataContext, Key<T> key) {
    return (T)dataContext.getData(key.toString());
  }
}
