// Stand-in for the host IDE's tool window manager: only the members this code calls. Tool windows are ready at once,
// so a task waiting for them runs at once.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public final class ToolWindowManager {
  private static final ToolWindowManager INSTANCE = new ToolWindowManager();

  public static ToolWindowManager getInstance(Project project) {
    return INSTANCE;
  }

  public void invokeLater(Runnable runnable) {
    runnable.run();
  }
}
