// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** An assignment: its definition child, then the value. */
public interface JSAssignmentExpression extends JSExpression {
  default JSDefinitionExpression getDefinitionExpression() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSDefinitionExpression) return (JSDefinitionExpression)child;
    }
    return null;
  }

  default JSExpression getROperand() {
    PsiElement[] children = getChildren();
    for (int i = children.length - 1; i >= 0; i--) {
      if (children[i] instanceof JSExpression && !(children[i] instanceof JSDefinitionExpression)) return (JSExpression)children[i];
    }
    return null;
  }
}
