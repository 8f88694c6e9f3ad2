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

  /** The comment just before the element; elements made here carry no comments. */
  public static com.intellij.psi.PsiElement findLeadingCommentOrSelf(com.intellij.psi.PsiElement element) {
    return element;
  }
}
