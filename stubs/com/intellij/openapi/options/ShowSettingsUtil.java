// Stand-in for the host IDE's settings dialog: only the members this code calls.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /**
   * Opens nothing here; the platform shows its settings dialog.
   */
  public void showSettingsDialog(Project project, String nameToSelect) {
  }
}
