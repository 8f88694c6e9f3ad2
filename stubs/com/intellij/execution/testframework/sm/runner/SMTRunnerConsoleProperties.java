// Stand-in for the host IDE's settings of a test-tree console: only the members this code calls.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.openapi.project.Project;

public class SMTRunnerConsoleProperties extends TestConsoleProperties {
  private final RunConfiguration myConfiguration;
  private final String myTestFrameworkName;

  public SMTRunnerConsoleProperties(Project project, RunConfiguration configuration, String testFrameworkName, Executor executor) {
    super(project, executor);
    myConfiguration = configuration;
    myTestFrameworkName = testFrameworkName;
  }

  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public boolean isIdBasedTestTree() {
    return false;
  }

  public SMTestLocator getTestLocator() {
    return null;
  }
}
