// Stand-in for the host IDE's execution environment: only the members this code calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private Executor myExecutor;
  private Project myProject;
  private RunProfile myRunProfile;
  private RunnerAndConfigurationSettings mySettings;
  private RunContentDescriptor myContentToReuse;

  public ExecutionEnvironment() {
  }

  public ExecutionEnvironment(Executor executor, Project project, RunProfile runProfile, RunnerAndConfigurationSettings settings,
                              RunContentDescriptor contentToReuse) {
    myExecutor = executor;
    myProject = project;
    myRunProfile = runProfile;
    mySettings = settings;
    myContentToReuse = contentToReuse;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public Project getProject() {
    return myProject;
  }

  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return mySettings;
  }

  public RunContentDescriptor getContentToReuse() {
    return myContentToReuse;
  }
}
