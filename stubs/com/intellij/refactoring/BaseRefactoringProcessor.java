// Stand-in for the host IDE's refactoring processor: only the members this code calls.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.MultiMap;

public abstract class BaseRefactoringProcessor {
  /** Without conflicts the refactoring goes on; the conflicts dialog prints them and answers Cancel. */
  public static boolean processConflicts(Project project, MultiMap<PsiElement, String> conflicts) {
    if (conflicts.isEmpty()) return true;
    for (String conflict : conflicts.values()) System.out.println("[conflict] " + conflict);
    return false;
  }
}
