// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSFunctionExpression extends JSFunction, JSExpression {
  /** The variable whose initializer the function is. */
  default JSQualifiedNamedElement getElementAssignedTo() {
    return getParent() instanceof JSVariable variable ? variable : null;
  }
}
