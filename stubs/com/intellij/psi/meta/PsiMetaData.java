// Stand-in for the host IDE's PSI metadata: only the members this code calls.
package com.intellij.psi.meta;

import com.intellij.psi.PsiElement;

public interface PsiMetaData {
  PsiElement getDeclaration();
}
