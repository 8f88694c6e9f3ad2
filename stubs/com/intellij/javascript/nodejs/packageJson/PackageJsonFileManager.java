// Stand-in for the host IDE's package.json tracking: only the members this code calls.
package com.intellij.javascript.nodejs.packageJson;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

public final class PackageJsonFileManager {
  private static final PackageJsonFileManager INSTANCE = new PackageJsonFileManager();

  public static PackageJsonFileManager getInstance(Project project) {
    return INSTANCE;
  }

  /** package.json files are read anew on each query. */
  public ModificationTracker getModificationTracker() {
    // Never changes, unlike the host's; values cached on it stay stale.
    return ModificationTracker.NEVER_CHANGED;
  }
}
