// Stand-in for the host IDE's threading assertions: only the members this code calls.
package com.intellij.util.concurrency;

public final class ThreadingAssertions {
  public static void softAssertReadAccess() {
  }

  /**
   * Checks nothing here, unlike the host, which throws off the EDT.
   */
  public static void assertEventDispatchThread() {
  }

  public static void assertBackgroundThread() {
    if (Thread.currentThread().getName().equals("EDT")) throw new IllegalStateException("Must not run on the EDT");
  }
}
