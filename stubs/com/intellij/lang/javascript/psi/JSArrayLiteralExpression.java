// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSArrayLiteralExpression extends JSExpression {
  default boolean isEmpty() {
    return getExpressions().length == 0;
  }

  default JSExpression[] getExpressions() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class).toArray(new JSExpression[0]);
  }
}
