// Stand-in for the host IDE's JavaScript resolve results: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Collection;
import java.util.function.Function;

public class JSResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final PsiElement myImport;

  public <T extends PsiElement> JSResolveResult(T element) {
    this(element, null);
  }

  public JSResolveResult(PsiElement element, PsiElement es6Import) {
    myElement = element;
    myImport = es6Import;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  /** The import the element was reached through, if any. */
  public PsiElement getEs6Import() {
    return myImport;
  }

  public boolean isValidResult() {
    return myElement != null;
  }

  public static ResolveResult[] toResolveResults(Collection<? extends PsiElement> elements) {
    return elements.stream().filter(e -> e != null).map(JSResolveResult::new).toArray(ResolveResult[]::new);
  }

  public static ResolveResult transformElement(Function<PsiElement, PsiElement> transform, ResolveResult result) {
    PsiElement es6Import = result instanceof JSResolveResult ? ((JSResolveResult)result).getEs6Import() : null;
    return new JSResolveResult(transform.apply(result.getElement()), es6Import);
  }

  public static java.util.List<PsiElement> toElements(ResolveResult[] results) {
    return java.util.Arrays.stream(results).map(ResolveResult::getElement).filter(e -> e != null).toList();
  }
}
