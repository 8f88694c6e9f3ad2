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

  @Override
  default JSExpression getQualifier() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
