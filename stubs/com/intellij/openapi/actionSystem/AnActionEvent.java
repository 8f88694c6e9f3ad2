// Stand-in for the host IDE's action event: only the members this code calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
  private final Presentation myPresentation = new Presentation();
  private final Project myProject;

  public AnActionEvent(Project project) {
    myProject = project;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public Project getProject() {
    return myProject;
  }
}
