// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;

public interface JSTypeDeclarationOwner extends JSTypeOwner {
  /** The written type annotation: the first child that is a type declaration. */
  default JSTypeDeclaration getTypeElement() {
    for (com.intellij.psi.PsiElement child : getChildren()) {
      if (child instanceof JSTypeDeclaration) return (JSTypeDeclaration)child;
    }
    return null;
  }

  @Override
  default JSType getJSType() {
    JSTypeDeclaration declaration = getTypeElement();
    return declaration == null ? null : declaration.getJSType();
  }
}
