// Stand-in for the host IDE's ES6 exports: only the members this code calls.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.psi.PsiElement;

public final class ES6ImportHandler {
  /** A default export, or a declaration with the `export` modifier (its own or its statement's). */
  public static boolean isExportedWithNameOrDefault(PsiElement element) {
    if (element.getContext() instanceof ES6ExportDefaultAssignment) return true;
    for (PsiElement e = element; e != null && !(e instanceof com.intellij.psi.PsiFile); e = e.getParent()) {
      if (e instanceof JSAttributeListOwner owner && owner.getAttributeList() != null &&
          owner.getAttributeList().hasModifier(JSAttributeList.ModifierType.EXPORT)) {
        return true;
      }
      if (!(e.getParent() instanceof com.intellij.lang.javascript.psi.JSVarStatement)) break;
    }
    return false;
  }
}
