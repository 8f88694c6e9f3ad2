// Stand-in for the host IDE's console buffer settings: only the members this code calls.
package com.intellij.execution.impl;

public final class ConsoleBuffer {
  public static boolean useCycleBuffer() {
    return true;
  }

  /**
   * A fixed 1024 * 1024 here; the platform takes the size from the console settings.
   */
  public static int getCycleBufferSize() {
    return 1024 * 1024;
  }
}
