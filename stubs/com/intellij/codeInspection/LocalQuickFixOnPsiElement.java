// Stand-in for the host IDE's quick fixes: only the members this code calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A fix of an element; the host invokes it on the element's file with the element as start and end. */
public abstract class LocalQuickFixOnPsiElement {
  /**
   * The element is dropped here, while the platform class keeps it for invoke.
   */
  protected LocalQuickFixOnPsiElement(PsiElement element) {
  }

  public abstract String getText();

  public abstract String getFamilyName();

  public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  public boolean startInWriteAction() {
    return true;
  }
}
