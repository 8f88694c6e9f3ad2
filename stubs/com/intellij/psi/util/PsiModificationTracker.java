// Stand-in for the host IDE's PSI modification tracker: only the members this code calls. Nothing is cached, so
// nothing needs to track changes.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

public final class PsiModificationTracker {
  public static final Object MODIFICATION_COUNT = new Object();
  private static final PsiModificationTracker INSTANCE = new PsiModificationTracker();

  public static PsiModificationTracker getInstance(Project project) {
    return INSTANCE;
  }

  public ModificationTracker forLanguage(Language language) {
    return ModificationTracker.NEVER_CHANGED;
  }
}
