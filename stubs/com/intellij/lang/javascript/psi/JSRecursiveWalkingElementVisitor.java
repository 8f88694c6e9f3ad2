// Stand-in for the host IDE's JavaScript PSI visitors: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** Visits an element's children, recursively. */
public abstract class JSRecursiveWalkingElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) child.accept(this);
  }
}
