// Stand-in for the host IDE's JavaScript names: only the members this code calls.
package com.intellij.lang.javascript.refactoring;

import com.intellij.psi.PsiElement;

public final class JSNamesValidation {
  public static boolean isIdentifier(String name, PsiElement context) {
    // Keywords such as class pass this stub; the IDE rejects them.
    return name != null && name.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*");
  }
}
