// Stand-in for the host IDE's JavaScript run configurations: only the members this code calls.
package com.intellij.javascript;

import com.intellij.openapi.project.Project;

/** Creating run configurations needs the host's JavaScript debugger and npm support: not rebuilt, nothing is created. */
public final class CreateRunConfigurationUtil {
  public static void debugConfiguration(Project project, int port) {
  }

  public static void npmConfiguration(Project project, String script) {
  }
}
