// Stand-in for the host IDE's JavaScript documentation: only the members this code calls.
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.psi.PsiElement;

public final class JSDocumentationUtils {
  /** The doc comment just before the element (whitespace apart). */
  public static com.intellij.psi.PsiComment findDocComment(PsiElement element) {
    PsiElement previous = element.getPrevSibling();
    while (previous != null && previous.getText().isBlank()) previous = previous.getPrevSibling();
    return previous instanceof com.intellij.psi.PsiComment comment && comment.getText().startsWith("/**") ? comment : null;
  }

  /** Puts the doc comment before the target. */
  public static void moveJSDoc(com.intellij.psi.PsiComment comment, PsiElement target) {
    if (comment != null) ((com.intellij.lang.javascript.psi.impl.JSPsiTreeElement)target.getParent()).addBefore(comment, target);
  }

  /** JSDoc `@class`/`@interface` tags; elements here carry no JSDoc. */
  public static JSElementBase.ClassOrInterface isClassOrInterface(PsiElement element) {
    return JSElementBase.ClassOrInterface.NONE;
  }
}
