// Stand-in for the host IDE's JavaScript use scopes: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class JSUseScopeProvider {
  /** Where a declaration is visible: a parameter's function, else the nearest enclosing block, function or file. */
  public static PsiElement getUseScopeElement(JSNamedElement element) {
    if (element instanceof JSParameterListElement parameter) return parameter.getDeclaringFunction();
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      // A `var` inside a block gets that block here, though JavaScript scopes it to its function.
      if (e instanceof JSBlockStatement || e instanceof JSFunction || e instanceof PsiFile) return e;
    }
    return null;
  }
}
