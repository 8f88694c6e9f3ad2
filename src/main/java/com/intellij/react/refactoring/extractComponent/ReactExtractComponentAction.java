/*
 * An editor-only refactoring action that uses one ReactExtractComponentHandler both to decide
 * whether it is shown and to run the refactoring. Element checks always pass, so the handler's
 * isAvailable for the current editor and file decides availability. The language filter further
 * restricts the action to four JavaScript dialects.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactExtractComponentAction extends BaseRefactoringAction {

  /**
   * One handler instance is created per action; it answers availability queries and is also
   * returned by getHandler.
   */
  private final ReactExtractComponentHandler handler = new ReactExtractComponentHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    // Returning true here means the selected elements never disable the action; availability rests
    // on the editor and file checks.
    return true;
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    return handler.isAvailable(editor, file);
  }

  @Override
  protected @Nullable RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return handler;
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    // The action is offered only for ES6, JSX, TSX and Flow files; every other language hides it.
    return language == JavaScriptSupportLoader.ECMA_SCRIPT_6
           || language == JavaScriptSupportLoader.JSX_HARMONY
           || language == JavaScriptSupportLoader.TYPESCRIPT_JSX
           || language == JavaScriptSupportLoader.FLOW_JS;
  }
}
