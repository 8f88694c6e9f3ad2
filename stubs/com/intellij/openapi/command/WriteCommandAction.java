// Stand-in for the host IDE's write commands: only the members this code calls. Write actions run inline.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  /**
   * Runs the action inline, with no write lock or undoable command as the IDE makes, and ignores
   * the names.
   */
  public static void runWriteCommandAction(Project project, String commandName, String groupId, Runnable runnable, com.intellij.psi.PsiFile... files) {
    runnable.run();
  }

  public static Builder writeCommandAction(Project project) {
    return new Builder();
  }

  public static void runWriteCommandAction(Project project, String name, String groupId, Runnable runnable) {
    runnable.run();
  }

  public static final class Builder {
    public Builder withName(String name) {
      return this;
    }

    public Builder withGroupId(String groupId) {
      return this;
    }

    public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
      action.run();
    }

    public <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
      return action.compute();
    }
  }
}
