// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;

public final class JSTypeSourceFactory {
  public static JSTypeSource createTypeSource(PsiElement element, boolean strict) {
    return new JSTypeSource(element, strict, element != null && DialectDetector.isTypeScript(element));
  }
}
