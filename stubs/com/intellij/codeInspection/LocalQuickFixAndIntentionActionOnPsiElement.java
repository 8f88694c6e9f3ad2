// Stand-in for the host IDE's quick fixes bound to an element: only the members this code calls. The intention's
// invoke() runs the fix on the element it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixAndIntentionActionOnPsiElement {
  private final PsiElement myStartElement;

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    myStartElement = element;
  }

  public abstract String getFamilyName();

  public abstract String getText();

  public abstract boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

  public final boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return isAvailable(project, file, myStartElement, myStartElement);
  }

  public final void invoke(Project project, Editor editor, PsiFile file) {
    invoke(project, file, editor, myStartElement, myStartElement);
  }
}
