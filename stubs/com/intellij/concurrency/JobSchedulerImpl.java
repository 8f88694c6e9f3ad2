// Stand-in for the host IDE's job scheduler: only the members this code calls.
package com.intellij.concurrency;

public final class JobSchedulerImpl {
  public static int getCPUCoresCount() {
    return Runtime.getRuntime().availableProcessors();
  }
}
