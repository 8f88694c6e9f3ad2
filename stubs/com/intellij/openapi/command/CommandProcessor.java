// Stand-in for the host IDE's command processor: only the members this code calls. There is no undo, so a command
// just runs.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public final class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) {
    command.run();
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId,
                             UndoConfirmationPolicy confirmationPolicy, boolean shouldRecordCommandForActiveDocument) {
    command.run();
  }
}
