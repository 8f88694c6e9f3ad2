// Stand-in for the host IDE's JavaScript documentation: only the members this code calls.
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.psi.PsiElement;

public final class JSDocumentationUtils {
  /** JSDoc `@class`/`@interface` tags; elements here carry no JSDoc. */
  public static JSElementBase.ClassOrInterface isClassOrInterface(PsiElement element) {
    return JSElementBase.ClassOrInterface.NONE;
  }
}
