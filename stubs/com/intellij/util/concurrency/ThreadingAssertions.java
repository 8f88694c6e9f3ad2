// Stand-in for the host IDE's threading assertions: only the members this code calls.
package com.intellij.util.concurrency;

public final class ThreadingAssertions {
  public static void softAssertReadAccess() {
  }

  public static void assertEventDispatchThread() {
  }
}
