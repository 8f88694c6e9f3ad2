// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

public interface JSAttributeListOwner extends JSElement {
  default JSAttributeList getAttributeList() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSAttributeList) return (JSAttributeList)child;
    }
    return null;
  }
}
