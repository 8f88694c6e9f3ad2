// Stand-in for the host IDE's JavaScript PSI utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

public final class JSPsiImplUtils {
  /** For `a.b = c.d`, the text of `c.d` when it is a reference. */
  public static String getInitializerReference(JSDefinitionExpression definition) {
    JSExpression initializer = definition.getInitializerOrStub();
    return initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }

  /** The function a declaration stands for: itself, or a variable's function initializer. */
  public static com.intellij.lang.javascript.psi.JSFunction getPossibleFunction(com.intellij.lang.javascript.psi.JSNamedElement element) {
    if (element instanceof com.intellij.lang.javascript.psi.JSVariable variable) {
      return variable.getInitializerOrStub() instanceof com.intellij.lang.javascript.psi.JSFunction function ? function : null;
    }
    return element instanceof com.intellij.lang.javascript.psi.JSFunction function ? function : null;
  }

  /** The expression body of an arrow function (a function without a block). */
  public static JSExpression tryGetArrowFunctionReturnExpression(com.intellij.lang.javascript.psi.JSFunction function) {
    return function == null || function.getBlock() != null ? null : com.intellij.psi.util.PsiTreeUtil.getChildOfType(function, JSExpression.class);
  }

  public static boolean hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner owner,
                                    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType type) {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = owner.getAttributeList();
    return list != null && list.hasModifier(type);
  }

  /** The comment just before the element; elements made here carry no comments. */
  public static com.intellij.psi.PsiElement findLeadingCommentOrSelf(com.intellij.psi.PsiElement element) {
    return element;
  }
}
