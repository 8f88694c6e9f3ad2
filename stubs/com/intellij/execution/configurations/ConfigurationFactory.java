// Stand-in for the host IDE's run configuration factory: only the members this code calls.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public String getId() {
    return myType.getId();
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);
}
