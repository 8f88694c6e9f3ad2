// Stand-in for the host IDE's JavaScript PSI utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.psi.PsiElement;

public final class JSDestructuringUtil {
  public static boolean isDestructuring(PsiElement element) {
    return element instanceof JSDestructuringParameter;
  }
}
