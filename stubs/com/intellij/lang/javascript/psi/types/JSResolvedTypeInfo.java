// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public final class JSResolvedTypeInfo {
  private final Collection<PsiElement> myDeclarations;

  public JSResolvedTypeInfo(Collection<PsiElement> declarations) {
    myDeclarations = declarations;
  }

  public PsiElement getDeclarationOfType(Class<? extends PsiElement> aClass) {
    for (PsiElement declaration : myDeclarations) {
      if (aClass.isInstance(declaration)) return declaration;
    }
    return null;
  }
}
