// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSFunctionItem extends JSQualifiedNamedElement {
  default JSType getReturnType() {
    return null;
  }

  JSParameterItem[] getParameters();
}
