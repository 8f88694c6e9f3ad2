// Stand-in for the host IDE's quick fixes bound to an element: only the members this code calls. The intention's
// invoke() runs the fix on the element it was made for; applied as a quick fix, it runs without an editor.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A fix of an element; the host invokes it on the element (start and end are the same element here). */
public abstract class LocalQuickFixAndIntentionActionOnPsiElement implements LocalQuickFix, IntentionAction {
  /**
   * This holds a plain reference to the element. The platform class keeps a smart pointer that
   * follows the element through edits.
   */
  private final PsiElement myStartElement;

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    myStartElement = element;
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  @Override
  public abstract String getFamilyName();

  @Override
  public abstract String getText();

  public boolean isAvailable(Project project, PsiFile file, PsiElement startElement, PsiElement endElement) {
    return true;
  }

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

  @Override
  public final boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return isAvailable(project, file, myStartElement, myStartElement);
  }

  @Override
  public final void invoke(Project project, Editor editor, PsiFile file) {
    invoke(project, file, editor, myStartElement, myStartElement);
  }

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    invoke(project, myStartElement.getContainingFile(), null, myStartElement, myStartElement);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }

  public IntentionPreviewInfo generatePreview(Project project, Editor editor, PsiFile file) {
    return null;
  }
}
