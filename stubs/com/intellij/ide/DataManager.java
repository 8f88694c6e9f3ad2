// Stand-in for the host IDE's data manager: only the members this code calls. A data context carries user data
// under the key's name; a component's data are its client properties, by data key name, and the editor it is in.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

import java.awt.Component;
import javax.swing.JComponent;

public final class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  /**
   * Ignores x and y; the host uses the deepest component at that point.
   */
  public DataContext getDataContext(java.awt.Component component, int x, int y) {
    return getDataContext(component);
  }

  @SuppressWarnings("unchecked")
  public <T> T loadFromDataContext(DataContext dataContext, Key<T> key) {
    return (T)dataContext.getData(key.toString());
  }

  /** Inside an editor's component, the context answers the editor too. */
  public DataContext getDataContext(Component component) {
    com.intellij.openapi.editor.Editor editor = null;
    for (Component c = component; c != null && editor == null; c = c.getParent()) {
      if (c instanceof com.intellij.openapi.editor.impl.EditorComponentImpl editorComponent) editor = editorComponent.getEditor();
    }
    com.intellij.openapi.editor.Editor found = editor;
    return dataId -> found != null && com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.getName().equals(dataId) ? found :
                     component instanceof JComponent ? ((JComponent)component).getClientProperty(dataId) : null;
  }
}
