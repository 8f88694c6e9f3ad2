// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.util.PsiTreeUtil;

/** `switch (expression) { clauses }`. */
public interface JSSwitchStatement extends JSStatement {
  default JSExpression getSwitchExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }

  default JSCaseClause[] getCaseClauses() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSCaseClause.class).toArray(new JSCaseClause[0]);
  }
}
