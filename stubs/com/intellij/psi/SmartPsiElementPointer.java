// Stand-in for the host IDE's PSI pointers: only the members this code calls.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null once it is gone. */
  @Nullable E dereference();
}
