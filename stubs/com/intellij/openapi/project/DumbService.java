// Stand-in for the host IDE's dumb mode service: only the members this code calls. Indexes are always ready.
package com.intellij.openapi.project;

import com.intellij.openapi.util.ModificationTracker;

public final class DumbService {
  private static final DumbService INSTANCE = new DumbService();

  public static boolean isDumb(Project project) {
    return false;
  }

  public static DumbService getInstance(Project project) {
    return INSTANCE;
  }

  public ModificationTracker getModificationTracker() {
    return ModificationTracker.NEVER_CHANGED;
  }
}
