// Stand-in for the host IDE's reference base: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;

  public PsiReferenceBase(@NotNull T element) {
    myElement = element;
  }

  public PsiReferenceBase(@NotNull T element, @NotNull TextRange rangeInElement) {
    myElement = element;
    myRangeInElement = rangeInElement;
  }

  @Override
  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = calculateDefaultRangeInElement();
    return myRangeInElement;
  }

  protected TextRange calculateDefaultRangeInElement() {
    // The whole text is used here; the IDE uses the value range from the element's manipulator
    // when there is one.
    return new TextRange(0, myElement.getTextLength());
  }
}
