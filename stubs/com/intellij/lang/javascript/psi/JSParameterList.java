// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSParameterList extends JSElement {
  default JSParameterListElement[] getParameters() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSParameterListElement.class).toArray(new JSParameterListElement[0]);
  }
}
