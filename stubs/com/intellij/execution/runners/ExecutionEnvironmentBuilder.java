// Stand-in for the host IDE's builder of execution environments: only the members this code calls.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironmentBuilder {
  private final Project myProject;
  private final Executor myExecutor;
  private RunProfile myRunProfile;
  private com.intellij.execution.RunnerAndConfigurationSettings mySettings;
  private com.intellij.execution.ui.RunContentDescriptor myContentToReuse;

  public ExecutionEnvironmentBuilder(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  /**
   * This stub copies only project, executor, profile, settings and reused content; the host's also
   * copies the runner.
   */
  public ExecutionEnvironmentBuilder(ExecutionEnvironment copySource) {
    this(copySource.getProject(), copySource.getExecutor());
    myRunProfile = copySource.getRunProfile();
    mySettings = copySource.getRunnerAndConfigurationSettings();
    myContentToReuse = copySource.getContentToReuse();
  }

  public ExecutionEnvironmentBuilder runProfile(RunProfile runProfile) {
    myRunProfile = runProfile;
    return this;
  }

  public ExecutionEnvironment build() {
    return new ExecutionEnvironment(myExecutor, myProject, myRunProfile, mySettings, myContentToReuse);
  }
}
