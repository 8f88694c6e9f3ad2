// Stand-in for the host IDE's data contexts of components: only the members this code calls. A component's data
// are its client properties, by data key name.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;
import javax.swing.JComponent;

public final class DataManager {
  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext(Component component) {
    return dataId -> component instanceof JComponent ? ((JComponent)component).getClientProperty(dataId) : null;
  }
}
