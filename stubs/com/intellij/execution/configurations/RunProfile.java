// Stand-in for the host IDE's runnable profile: only the members this code calls.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

public interface RunProfile {
  String getName();

  RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException;
}
