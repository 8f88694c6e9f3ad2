// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSParameterListElement extends JSParameterItem, JSVariable {
  default JSFunction getDeclaringFunction() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, JSFunction.class);
  }
}
