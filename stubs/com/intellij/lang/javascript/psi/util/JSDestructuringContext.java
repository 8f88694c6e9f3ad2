// Stand-in for the host IDE's JavaScript PSI utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import java.util.function.Predicate;

/** An element inside a destructuring pattern `{a}`: the outer element, and the name picked out of its type. */
public final class JSDestructuringContext {
  private final PsiElement myElement;
  private final PsiElement myOuter;

  private JSDestructuringContext(PsiElement element, PsiElement outer) {
    myElement = element;
    myOuter = outer;
  }

  public static JSDestructuringContext findDestructuringParents(PsiElement element, Predicate<PsiElement> isOuter) {
    PsiElement outer = element.getContext();
    while (outer != null && !isOuter.test(outer)) outer = outer.getContext();
    return new JSDestructuringContext(element, outer);
  }

  public PsiElement getOuterElement() {
    return myOuter;
  }

  public JSType applyToOuterType(JSType type) {
    String name = myElement instanceof com.intellij.lang.javascript.psi.JSElement e ? e.getName() : null;
    JSRecordType.PropertySignature signature = name == null ? null : type.asRecordType().findPropertySignature(name);
    return signature == null ? null : signature.getJSType();
  }
}
