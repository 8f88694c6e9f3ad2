// Stand-in for the host IDE's TypeScript PSI utilities: only the members this code calls.
package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;

public final class TypeScriptPsiUtil {
  /** The implementation of an overload: the sibling function of the same name that is an implementation. */
  public static TypeScriptFunction getOverloadImplementation(TypeScriptFunction function) {
    for (com.intellij.psi.PsiElement sibling : function.getParent().getChildren()) {
      if (sibling instanceof TypeScriptFunction f && f.isOverloadImplementation() && java.util.Objects.equals(f.getName(), function.getName())) {
        return f;
      }
    }
    return null;
  }
}
