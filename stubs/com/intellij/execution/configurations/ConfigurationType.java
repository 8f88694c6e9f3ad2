// Stand-in for the host IDE's run configuration type: only the members this code calls.
package com.intellij.execution.configurations;

public interface ConfigurationType {
  String getDisplayName();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();
}
