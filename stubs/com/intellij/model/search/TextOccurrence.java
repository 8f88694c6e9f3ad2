// Stand-in for the host IDE's text occurrence: only the members this code calls.
package com.intellij.model.search;

import com.intellij.psi.PsiElement;

public interface TextOccurrence {
  PsiElement getElement();
}
