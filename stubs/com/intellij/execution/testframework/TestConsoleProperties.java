// Stand-in for the host IDE's settings of a test console: only the members this code calls.
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.util.config.BooleanProperty;

import javax.swing.JComponent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TestConsoleProperties {
  public static final BooleanProperty HIDE_PASSED_TESTS = new BooleanProperty("hidePassedTests", true);

  private final Map<String, Object> myValues = new ConcurrentHashMap<>();
  private final Project myProject;
  private final Executor myExecutor;

  protected TestConsoleProperties(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public Project getProject() {
    return myProject;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public Object getValue(String name) {
    return myValues.get(name);
  }

  public void setValue(String name, Object value) {
    myValues.put(name, value);
  }

  public void appendAdditionalActions(DefaultActionGroup actionGroup, JComponent parent, TestConsoleProperties target) {
  }
}
