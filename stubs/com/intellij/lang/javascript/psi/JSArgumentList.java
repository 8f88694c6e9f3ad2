// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSArgumentList extends JSElement {
  default JSExpression[] getArguments() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class).toArray(new JSExpression[0]);
  }
}
