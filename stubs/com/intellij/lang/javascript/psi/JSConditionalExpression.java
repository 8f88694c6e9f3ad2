// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** `condition ? then : else`: its three expression children. */
public interface JSConditionalExpression extends JSExpression {
  private JSExpression part(int index) {
    List<JSExpression> parts = PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class);
    return parts.size() > index ? parts.get(index) : null;
  }

  default JSExpression getCondition() {
    return part(0);
  }

  default JSExpression getThenBranch() {
    return part(1);
  }

  default JSExpression getElseBranch() {
    return part(2);
  }
}
