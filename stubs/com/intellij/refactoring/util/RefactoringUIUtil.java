// Stand-in for the host IDE's refactoring texts: only the members this code calls.
package com.intellij.refactoring.util;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

public final class RefactoringUIUtil {
  /** The kind and name of the element, e.g. `class Greeting`. */
  public static String getDescription(PsiElement element, boolean includeParent) {
    String kind = element instanceof JSClass ? "class" : element instanceof JSFunction ? "function" : "variable";
    // includeParent is ignored here; the IDE adds the element's container when it is true.
    return kind + " " + ((com.intellij.lang.javascript.psi.JSElement)element).getName();
  }
}
