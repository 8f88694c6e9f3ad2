// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

/** `[a, b] = initializer` in a variable statement. */
public interface JSDestructuringElement extends JSInitializerOwner {
  default JSDestructuringArray getTarget() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSDestructuringArray.class);
  }

  @Override
  default JSExpression getInitializerOrStub() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }
}
