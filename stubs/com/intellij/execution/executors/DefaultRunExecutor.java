// Stand-in for the host IDE's Run executor: only the members this code calls.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultRunExecutor {
  private static final Executor INSTANCE = new Executor("Run");

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }
}
