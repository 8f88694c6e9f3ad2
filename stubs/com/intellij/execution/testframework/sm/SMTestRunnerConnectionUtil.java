// Stand-in for the host IDE's factory of test-tree consoles: only the members this code calls.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;

public final class SMTestRunnerConnectionUtil {
  public static SMTRunnerConsoleView createConsole(SMTRunnerConsoleProperties properties) {
    return new SMTRunnerConsoleView(properties);
  }

  /**
   * This stub ignores testFrameworkName; the host's passes it on to the console it creates.
   */
  public static SMTRunnerConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                            SMTRunnerConsoleProperties properties) throws ExecutionException {
    SMTRunnerConsoleView console = createConsole(properties);
    console.attachToProcess(processHandler);
    return console;
  }
}
