// Stand-in for the host IDE's JavaScript resolve utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiTreeUtil;

public final class JSResolveUtil {
  public static GlobalSearchScope getResolveScope(PsiElement element) {
    // Project content only in this stub; the real resolve scope also takes in libraries.
    return ProjectScope.getContentScope(element.getProject());
  }

  public static JSType getExpressionJSType(JSExpression expression) {
    return getElementJSType(expression);
  }

  /** An element's type; a TypeScript parameter written without one is `any`. */
  public static JSType getElementJSType(PsiElement element) {
    JSType type = element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
    if (type == null && element instanceof com.intellij.lang.javascript.psi.JSParameterListElement && com.intellij.lang.javascript.DialectDetector.isTypeScript(element)) {
      return com.intellij.lang.javascript.psi.types.JSAnyType.get(element);
    }
    return type;
  }

  public static JSClass getClassOfContext(PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSClass.class, false);
  }

  /** The children of the element whose element type is in the set. */
  public static java.util.List<PsiElement> getStubbedChildren(PsiElement element, com.intellij.psi.tree.TokenSet types) {
    return element == null ? java.util.List.of() : com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.getChildrenByType(element, types);
  }
}
