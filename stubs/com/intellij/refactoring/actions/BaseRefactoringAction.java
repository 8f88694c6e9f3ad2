// Stand-in for the host IDE's refactoring actions: only the members this code calls.
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();

  protected abstract boolean isEnabledOnElements(PsiElement[] elements);

  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) {
    return true;
  }

  protected abstract RefactoringActionHandler getHandler(DataContext dataContext);

  protected boolean isAvailableForLanguage(Language language) {
    return true;
  }

  /** Enabled where the file's language and the element at the caret allow the refactoring. */
  @Override
  public void update(AnActionEvent e) {
    // The platform's update also handles a selection with no editor, through isEnabledOnElements;
    // this stub never calls it, so the action is off without an editor.
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    boolean enabled = editor != null && file != null && isAvailableForLanguage(file.getLanguage());
    if (enabled) {
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      enabled = isAvailableOnElementInEditorAndFile(element == null ? file : element, editor, file, e.getDataContext());
    }
    e.getPresentation().setEnabled(enabled);
  }

  /** Runs the handler on the event's editor and file. */
  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    RefactoringActionHandler handler = getHandler(e.getDataContext());
    // Without an editor nothing runs here, while the platform invokes the handler on the selected
    // elements.
    if (editor != null && file != null && handler != null) handler.invoke(e.getProject(), editor, file, e.getDataContext());
  }
}
