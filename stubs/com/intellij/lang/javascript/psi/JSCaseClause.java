// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

/** `case expression:` (no expression for `default:`) and its statements. */
public interface JSCaseClause extends JSElement {
  default boolean isDefault() {
    return getCaseExpression() == null;
  }

  default JSExpression getCaseExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
