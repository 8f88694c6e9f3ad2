// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class JSModuleTypeImpl {
  /** What a default export names in its own file. */
  public static List<PsiElement> resolveExportAssignmentLocally(JSExportAssignment assignment) {
    PsiElement expression = assignment.getExpression();
    if (expression instanceof com.intellij.lang.javascript.psi.JSReferenceExpression reference) {
      PsiElement element = com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.resolveLocally(reference.getReferenceName(), assignment);
      return element == null ? List.of() : List.of(element);
    }
    return expression == null ? List.of() : List.of(expression);
  }
}
