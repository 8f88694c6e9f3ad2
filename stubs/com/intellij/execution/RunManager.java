// Stand-in for the host IDE's list of run configurations: only the members this code calls.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class RunManager {
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();

  public static RunManager getInstance(Project project) {
    return project.getService(com.intellij.execution.impl.RunManagerImpl.class);
  }

  public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration) {
    return () -> configuration;
  }

  /**
   * Always empty in this stub; the host's lists the project's stored configurations.
   */
  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return mySettings;
  }
}
