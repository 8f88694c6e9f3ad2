// Stand-in for the host IDE's action event: only the members this code calls. It answers data by key name from its
// data context.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final Presentation myPresentation = new Presentation();
  private final DataContext myDataContext;

  public AnActionEvent(DataContext dataContext) {
    myDataContext = dataContext;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  /** The data of [key] in the event's data context, looked up by key name. */
  @SuppressWarnings("unchecked")
  public <T> T getData(DataKey<T> key) {
    return (T)myDataContext.getData(key.getName());
  }
}
