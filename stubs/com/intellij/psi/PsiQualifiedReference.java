// Stand-in for the host IDE's references: only the members this code calls.
package com.intellij.psi;

public interface PsiQualifiedReference {
  String getReferenceName();

  PsiElement getQualifier();
}
