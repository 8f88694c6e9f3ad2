// Stand-in for the host IDE's Debug executor: only the members this code calls.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultDebugExecutor {
  private static final Executor INSTANCE = new Executor("Debug");

  public static Executor getDebugExecutorInstance() {
    return INSTANCE;
  }
}
