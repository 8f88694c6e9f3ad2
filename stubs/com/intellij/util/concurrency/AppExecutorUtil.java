// Stand-in for the host IDE's shared executors: only the members this code calls.
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public final class AppExecutorUtil {
  public static ExecutorService getAppExecutorService() {
    return ForkJoinPool.commonPool();
  }
}
