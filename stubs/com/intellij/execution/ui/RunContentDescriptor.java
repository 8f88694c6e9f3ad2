// Stand-in for the host IDE's run tab contents: only the members this code calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler) {
    this(console, processHandler, null, null);
  }

  /**
   * The display name is dropped here, while the host's descriptor keeps it for the run tab's
   * title.
   */
  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName) {
    myConsole = console;
    myProcessHandler = processHandler;
    myComponent = component;
  }

  public ExecutionConsole getExecutionConsole() {
    return myConsole;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
