// Stand-in for the host IDE's write-intent read actions: only the members this code calls. They run inline.
package com.intellij.openapi.application;

public final class WriteIntentReadAction {
  private WriteIntentReadAction() {
  }

  public static void run(Runnable action) {
    action.run();
  }
}
