// Stand-in for the host IDE's action event: only the members this code calls. It answers data by key name from its
// data context.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final Presentation myPresentation = new Presentation();
  private final DataContext myDataContext;
  private final String myPlace;
  private final InputEvent myInputEvent;

  public AnActionEvent(DataContext dataContext) {
    this(dataContext, "", null);
  }

  public AnActionEvent(DataContext dataContext, String place, InputEvent inputEvent) {
    myDataContext = dataContext;
    myPlace = place;
    myInputEvent = inputEvent;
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

  public String getPlace() {
    return myPlace;
  }

  public InputEvent getInputEvent() {
    return myInputEvent;
  }

  public UpdateSession getUpdateSession() {
    return new UpdateSession(myDataContext);
  }

  /** The data of [key] in the event's data context, looked up by key name. */
  public <T> T getData(DataKey<T> key) {
    return myDataContext.getData(key);
  }
}
