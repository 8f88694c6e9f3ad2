// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.xml.XmlTag;

/** A tag's name resolves through the applicable registered JSX implementation. */
public class JSXTagNameReference implements PsiReference {
  private final XmlTag myTag;

  public JSXTagNameReference(XmlTag tag) {
    myTag = tag;
  }

  public ResolveResult[] multiResolve(boolean incompleteCode) {
    JSXImplementation implementation = JSXImplementation.forElement(myTag);
    return implementation == null ? ResolveResult.EMPTY_ARRAY : implementation.resolveTagOrComponent(myTag);
  }

  @Override
  public PsiElement getElement() {
    return myTag;
  }

  @Override
  public TextRange getRangeInElement() {
    return new TextRange(1, 1 + myTag.getName().length());
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }
}
