// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSDestructuringObject extends JSDestructuringContainer {
  default JSDestructuringProperty[] getProperties() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, JSDestructuringProperty.class).toArray(new JSDestructuringProperty[0]);
  }
}
