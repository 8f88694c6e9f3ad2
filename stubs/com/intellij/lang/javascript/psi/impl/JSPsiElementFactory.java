// Stand-in for the host IDE's JavaScript PSI factory: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.psi.PsiElement;

public final class JSPsiElementFactory {
  public static JSExpression createJSExpression(String text, PsiElement context) {
    return JSChangeUtil.createExpressionPsiWithContext(text, context, JSExpression.class);
  }

  /** A written type; `{...}` is an object type, anything else a type named by its text. */
  public static JSTypeDeclaration createTypeElement(String text, PsiElement context) {
    return JSChangeUtil.createTypeElement(text, context);
  }
}
