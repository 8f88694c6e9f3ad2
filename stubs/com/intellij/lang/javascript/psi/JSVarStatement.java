// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSVarStatement extends JSStatement {
  default JSVariable[] getVariables() {
    return getDeclarations();
  }

  default JSVariable[] getDeclarations() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSVariable.class).toArray(new JSVariable[0]);
  }
}
