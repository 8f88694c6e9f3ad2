// Stand-in for the host IDE's JavaScript module references: only the members this code calls.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

/** A module name in a host element; it resolves to the first result of doResolve. */
public abstract class JSResolvableModuleReference implements PsiReference {
  private final PsiElement myElement;
  private final String myText;
  private final int myOffset;

  protected JSResolvableModuleReference(PsiElement element, String text, int offset) {
    myElement = element;
    myText = text;
    myOffset = offset;
  }

  protected abstract ResolveResult[] doResolve(PsiElement element);

  public abstract PsiElement handleElementRename(String newElementName);

  public abstract int getWeight();

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return new TextRange(myOffset, myOffset + myText.length());
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = doResolve(myElement);
    return results.length == 0 ? null : results[0].getElement();
  }
}
