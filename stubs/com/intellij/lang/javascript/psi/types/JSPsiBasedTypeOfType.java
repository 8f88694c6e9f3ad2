// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.psi.PsiElement;

/** The type of an element, evaluated on demand: an owner's own type. */
public class JSPsiBasedTypeOfType {
  private final PsiElement myElement;

  public JSPsiBasedTypeOfType(PsiElement element, JSEvaluateContext context) {
    myElement = element;
  }

  public JSType substituteOrNull() {
    return myElement instanceof JSTypeOwner ? ((JSTypeOwner)myElement).getJSType() : null;
  }
}
