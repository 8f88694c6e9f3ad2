// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSParenthesizedExpression extends JSExpression {
  default JSExpression getInnerExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
