// Stand-in for the host IDE's JavaScript index utilities: only the members this code calls.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Set;

public final class JSSymbolUtil {
  /** Whether the expression is exactly the reference chain `names[0].names[1]...`. */
  public static boolean isAccurateReferenceExpressionName(JSExpression expression, String... names) {
    return expression instanceof JSReferenceExpression &&
           JSReferenceUtil.getReferenceComponents((JSReferenceExpression)expression, -1).equals(List.of(names));
  }

  public static JSNamespace findNamespace(JSCallExpression call, Set<PsiElement> visited) {
    return null;
  }
}
