// Stand-in for the host IDE's quick fixes: only the members this code calls.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A fix of an element; the host invokes it on the element (start and end are the same element here). */
public abstract class LocalQuickFixAndIntentionActionOnPsiElement {
  private final PsiElement myStartElement;

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    myStartElement = element;
  }

  public PsiElement getStartElement() {
    return myStartElement;
  }

  public abstract void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement);

  public abstract String getText();

  public abstract String getFamilyName();

  public boolean startInWriteAction() {
    return true;
  }
}
