// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;

public interface JSElement extends PsiElement {
  default String getName() {
    return null;
  }

  default com.intellij.psi.search.SearchScope getUseScope() {
    return GlobalSearchScope.projectScope(getProject());
  }

  default GlobalSearchScope getResolveScope() {
    return ProjectScope.getContentScope(getProject());
  }
}
