// Stand-in for the host IDE's program runner: only the members this code calls.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner<Settings> {
  /** The first registered programRunner that can run [profile] with the executor [executorId], or null. */
  static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
    for (Object runner : ExtensionPointName.create("com.intellij.programRunner").getExtensionList()) {
      // Skips non-async runners, unlike the host.
      if (runner instanceof AsyncProgramRunner<?> async && async.canRun(executorId, profile)) return async;
    }
    return null;
  }
}
