// Stand-in for the host IDE's description of a run's tab: only the members this code calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
