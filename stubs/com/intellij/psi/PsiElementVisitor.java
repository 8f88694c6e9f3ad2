// Stand-in for the host IDE's PSI visitors: only the members this code calls.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {
  }
}
