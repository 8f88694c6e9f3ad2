// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

/** `name: element` in an object pattern: its destructuring element child. */
public interface JSDestructuringProperty extends JSElement {
  /**
   * Always false here, even for a rest element.
   */
  default boolean isRest() {
    return false;
  }

  default JSInitializerOwner getDestructuringElement() {
    for (com.intellij.psi.PsiElement child : getChildren()) {
      if (child instanceof JSVariable || child instanceof JSDestructuringElement) return (JSInitializerOwner)child;
    }
    return null;
  }
}
