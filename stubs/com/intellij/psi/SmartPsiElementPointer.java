// Stand-in for the host IDE's PSI pointers: only the members this code calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  /** The element, or null once it is gone. */
  @Nullable E dereference();

  default @Nullable E getElement() {
    return dereference();
  }

  default Project getProject() {
    E element = dereference();
    return element == null ? null : element.getProject();
  }

  default @Nullable VirtualFile getVirtualFile() {
    E element = dereference();
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }
}
