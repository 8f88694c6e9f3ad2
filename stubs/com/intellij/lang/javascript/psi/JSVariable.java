// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSVariable extends JSPsiElementBase, JSInitializerOwner, JSTypeDeclarationOwner {
  default JSVarStatement getStatement() {
    return getParent() instanceof JSVarStatement statement ? statement : null;
  }

  /** The name's leaf. */
  default PsiElement getIdentifyingElement() {
    for (PsiElement child : getChildren()) {
      if (child.getChildren().length == 0 && child.getText().equals(getName())) return child;
    }
    return null;
  }

  /** The initializer: the expression child after the name. */
  @Override
  default JSExpression getInitializerOrStub() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
