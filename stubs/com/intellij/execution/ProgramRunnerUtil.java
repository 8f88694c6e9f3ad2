// Stand-in for the host IDE's start of a run configuration: only the members this code calls. It checks the
// configuration, runs its state with the executor, shows the result in the project's run contents and starts the
// process; a configuration error is printed, as the host shows it in a dialog.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;

public final class ProgramRunnerUtil {
  public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    RunConfiguration configuration = settings.getConfiguration();
    try {
      configuration.checkConfiguration();
      // A bare environment and an empty runner are passed, while the platform looks up a runner
      // registered for the executor.
      ExecutionResult result = configuration.getState(executor, new ExecutionEnvironment()).execute(executor, new ProgramRunner<>() {});
      RunContentManager.getInstance(configuration.getProject())
        .showRunContent(executor, new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler()));
      result.getProcessHandler().startNotify();
    }
    catch (RuntimeConfigurationException | ExecutionException e) {
      System.out.println("Cannot run " + configuration.getName() + ": " + e.getMessage());
    }
  }
}
