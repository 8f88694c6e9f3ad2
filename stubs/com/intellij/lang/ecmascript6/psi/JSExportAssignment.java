// Stand-in for the host IDE's ES6 PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

/** `export default expression`: the exported expression is its expression child. */
public interface JSExportAssignment extends JSElement {
  default JSExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
