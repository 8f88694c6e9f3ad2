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

  @SuppressWarnings("unchecked")
  public <T> T loadFromDataContext(DataContext dataContext, Key<T> key) {
    return (T)dataContext.getData(key.toString());
  }
}
