// Stand-in for the host IDE's PSI pointers: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null once it is gone. */
  @Nullable E dereference();

  /** The element, or null once it is gone. */
  default @Nullable E getElement() {
    return dereference();
  }

  /** The project of the element; null once it is gone. */
  default Project getProject() {
    E element = dereference();
    return element == null ? null : element.getProject();
  }
}
