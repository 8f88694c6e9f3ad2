// Stand-in for the host IDE's producer of run configurations from a place in a file: only the members this code calls.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;

import java.util.List;

public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> {
  public abstract ConfigurationFactory getConfigurationFactory();

  protected List<RunnerAndConfigurationSettings> getConfigurationSettingsList(RunManager runManager) {
    return runManager.getAllSettings();
  }
}
