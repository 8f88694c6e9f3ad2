// Stand-in for the host IDE's run tab contents: only the members this code calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

public class RunContentDescriptor {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private final String myDisplayName;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, String displayName) {
    myConsole = console;
    myProcessHandler = processHandler;
    myDisplayName = displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return myConsole;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
