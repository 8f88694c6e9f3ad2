// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

/** `if (condition) then else`: the expression child, then the first and second statement children. */
public interface JSIfStatement extends JSStatement {
  default JSExpression getCondition() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  default JSStatement getThenBranch() {
    List<JSStatement> statements = PsiTreeUtil.getChildrenOfTypeAsList(this, JSStatement.class);
    return statements.isEmpty() ? null : statements.get(0);
  }

  default JSStatement getElseBranch() {
    List<JSStatement> statements = PsiTreeUtil.getChildrenOfTypeAsList(this, JSStatement.class);
    return statements.size() < 2 ? null : statements.get(1);
  }
}
