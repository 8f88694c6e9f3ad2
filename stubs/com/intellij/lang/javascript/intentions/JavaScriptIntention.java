// Stand-in for the host IDE's JavaScript intentions: only the members this code calls.
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

/** An intention on the element at the caret. */
public abstract class JavaScriptIntention extends BaseIntentionAction {
  public boolean isAvailable(Project project, Editor editor, PsiElement element) {
    return true;
  }

  public abstract void invoke(Project project, Editor editor, PsiElement element);

  public PsiElement getElementToMakeWritable(PsiFile file) {
    return file;
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    invoke(project, editor, file.findElementAt(editor.getCaretModel().getOffset()));
  }

  /** The nearest element of the class around the caret's element. */
  protected static <T extends PsiElement> T findParentNamedElement(PsiElement element, Class<T> aClass) {
    return PsiTreeUtil.getParentOfType(element, aClass, false);
  }

  protected static <T extends PsiElement> T findParentVariable(PsiElement element, Class<T> aClass) {
    return PsiTreeUtil.getParentOfType(element, aClass, false);
  }
}
