// Stand-in for the host IDE's JavaScript module references: only the members this code calls.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;

/** Modules from node_modules folders; projects here install none. */
public class JSDefaultModuleReferenceContributor implements JSModuleReferenceContributor {
  @Override
  public PsiReference[] getAllReferences(String unquotedRefText, PsiElement host, int offset, PsiReferenceProvider provider) {
    return PsiReference.EMPTY_ARRAY;
  }
}
