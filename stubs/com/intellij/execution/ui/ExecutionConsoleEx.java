// Stand-in for the host IDE's consoles that lay out their own run tabs: only the members this code calls.
package com.intellij.execution.ui;

public interface ExecutionConsoleEx extends ExecutionConsole {
  void buildUi(RunnerLayoutUi layout);
}
