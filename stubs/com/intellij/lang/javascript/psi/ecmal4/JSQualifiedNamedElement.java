// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;

public interface JSQualifiedNamedElement extends JSNamedElement {
  /** The namespace the element is declared in; null at top level. */
  default JSQualifiedName getNamespace() {
    return null;
  }

  default String getQualifiedName() {
    JSQualifiedName namespace = getNamespace();
    return namespace == null ? getName() : namespace.getQualifiedName() + "." + getName();
  }
}
