// Stand-in for the host IDE's run configuration factory: only the members this code calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  /**
   * The type is dropped here, while the platform factory keeps it for getType.
   */
  protected ConfigurationFactory(ConfigurationType type) {
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);
}
