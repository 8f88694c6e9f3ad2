// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** `left op right`: its two expression children. */
public interface JSBinaryExpression extends JSExpression {
  default JSExpression getLOperand() {
    List<JSExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class);
    return operands.isEmpty() ? null : operands.get(0);
  }

  default JSExpression getROperand() {
    List<JSExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class);
    return operands.size() < 2 ? null : operands.get(operands.size() - 1);
  }
}
