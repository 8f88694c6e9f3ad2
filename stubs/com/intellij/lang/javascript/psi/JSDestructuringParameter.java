// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSDestructuringParameter extends JSParameterListElement {
  default JSDestructuringContainer getTarget() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, JSDestructuringContainer.class);
  }
}
