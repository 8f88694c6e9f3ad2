// Stand-in for the host IDE's data manager: only the members this code calls. A data context carries user data
// under the key's name; a component's data are its client properties, by data key name.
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

  @SuppressWarnings("unchecked")
  public <T> T loadFromDataContext(DataContext dataContext, Key<T> key) {
    return (T)dataContext.getData(key.toString());
  }

  public DataContext getDataContext(Component component) {
    return dataId -> component instanceof JComponent ? ((JComponent)component).getClientProperty(dataId) : null;
  }
}
