// Stand-in for the host IDE's ES6 imports: only the members this code calls.
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

public final class ES6CreateImportUtil {
  /** The host's import optimizer is not rebuilt: imports stay as written. */
  public static void optimizeImports(PsiElement element) {
  }

  public static GlobalSearchScope createSymbolToImportSearchScope(Project project, PsiElement place) {
    return ProjectScope.getContentScope(project);
  }
}
