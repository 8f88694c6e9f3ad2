// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

/** A tagged template: the tag is its first expression child. */
public interface ES6TaggedTemplateExpression extends JSExpression {
  default JSExpression getTag() {
    for (com.intellij.psi.PsiElement child : getChildren()) {
      if (child instanceof JSExpression && !(child instanceof JSStringTemplateExpression)) return (JSExpression)child;
    }
    return null;
  }
}
