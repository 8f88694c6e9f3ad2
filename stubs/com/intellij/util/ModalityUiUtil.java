// Stand-in for the host IDE's UI-thread helpers: only the members this code calls. There is no UI thread to wait for
// here, so the task runs at once.
package com.intellij.util;

import com.intellij.openapi.application.ModalityState;

public final class ModalityUiUtil {
  public static void invokeLaterIfNeeded(ModalityState modalityState, Runnable runnable) {
    runnable.run();
  }
}
