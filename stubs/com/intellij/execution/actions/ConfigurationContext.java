// Stand-in for the host IDE's context a run configuration is made from: only the members this code calls.
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;

public class ConfigurationContext {
  private final Project myProject;

  public ConfigurationContext(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
