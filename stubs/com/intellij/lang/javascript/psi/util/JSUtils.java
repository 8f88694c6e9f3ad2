// Stand-in for the host IDE's JavaScript PSI utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

public final class JSUtils {
  public static JSClass getMemberContainingClass(PsiElement member) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(member, JSClass.class);
  }

  /** The statement that holds the element. */
  public static PsiElement findStatementAnchor(PsiElement element) {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, com.intellij.lang.javascript.psi.JSStatement.class);
  }

  public static com.intellij.lang.javascript.psi.JSExpression unparenthesize(com.intellij.lang.javascript.psi.JSExpression expression) {
    while (expression instanceof com.intellij.lang.javascript.psi.JSParenthesizedExpression parenthesized) expression = parenthesized.getInnerExpression();
    return expression;
  }
}
