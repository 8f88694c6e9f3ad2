// Stand-in for the host IDE's run configuration: only the members this code calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration extends Cloneable, RunProfile {
  Project getProject();

  String getName();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException;

  void checkConfiguration() throws RuntimeConfigurationException;

  RunConfiguration clone();
}
