// Stand-in for the host IDE's JavaScript element types: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/** An element type names the PSI interface of its elements. */
public class JSElementType extends IElementType {
  private final Class<? extends PsiElement> myPsiClass;

  public JSElementType(String name, Class<? extends PsiElement> psiClass) {
    super(name, null);
    myPsiClass = psiClass;
  }

  public boolean isOf(PsiElement element) {
    return myPsiClass.isInstance(element);
  }
}
