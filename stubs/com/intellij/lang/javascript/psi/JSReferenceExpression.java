// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiQualifiedReference;

/** A reference: its name is the element name; its qualifier is the first expression child. */
public interface JSReferenceExpression extends JSExpression, PsiQualifiedReference {
  @Override
  default String getReferenceName() {
    return getName();
  }

  /** An unqualified name resolves to the nearest enclosing declaration of it; qualified ones need types, not evaluated here. */
  default com.intellij.psi.ResolveResult[] multiResolve(boolean incompleteCode) {
    String name = getReferenceName();
    if (getQualifier() != null || name == null) return com.intellij.psi.ResolveResult.EMPTY_ARRAY;
    for (PsiElement scope = getParent(); scope != null; scope = scope.getParent()) {
      PsiElement declaration = com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.findDeclarationIn(scope, name);
      if (declaration != null) return new com.intellij.psi.ResolveResult[]{new com.intellij.lang.javascript.psi.resolve.JSResolveResult(declaration)};
    }
    return com.intellij.psi.ResolveResult.EMPTY_ARRAY;
  }

  default PsiElement resolve() {
    com.intellij.psi.ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  default JSExpression getQualifier() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
