// Stand-in for the host IDE's JavaScript framework extension: only the members this code calls.
package com.intellij.lang.javascript.frameworks;

import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface JSFrameworkSpecificHandler {
  ExtensionPointName<JSFrameworkSpecificHandler> EP_NAME = ExtensionPointName.create("JavaScript.frameworkSpecificHandler");

  default JSType findExpectedType(PsiElement element, PsiElement parent, JSExpectedTypeKind expectedTypeKind) {
    return null;
  }
}
