// Stand-in for the host IDE's program runner that answers with a promise: only the members this code calls.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings> implements ProgramRunner<Settings> {
  public abstract String getRunnerId();

  public abstract boolean canRun(String executorId, RunProfile profile);

  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException;

  /** What the host does on a run gesture: prepares the profile's state and runs it. */
  public Promise<RunContentDescriptor> execute(ExecutionEnvironment environment) throws ExecutionException {
    return execute(environment, environment.getRunProfile().getState(environment.getExecutor(), environment));
  }
}
