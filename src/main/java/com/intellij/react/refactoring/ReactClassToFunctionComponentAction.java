/*
 * An editor-only refactoring action that turns a React class component into a function component.
 * The platform first filters by file language. It then asks isAvailableOnElementInEditorAndFile,
 * which finds the nearest enclosing JSClass and lets the handler decide. The same handler instance
 * is returned from getHandler to run the refactoring. Selections made outside the editor never
 * enable the action.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactClassToFunctionComponentAction extends BaseRefactoringAction {
  /**
   * One instance serves both the availability check and execution, so the two always agree on the
   * handler.
   */
  private final ReactClassToFunctionComponentHandler myHandler = new ReactClassToFunctionRefactoringHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(@NotNull final PsiElement[] elements) {
    // Element-array selections, as opposed to the editor caret, never enable the action.
    return false;
  }

  @Nullable
  @Override
  protected RefactoringActionHandler getHandler(@NotNull final DataContext dataContext) {
    return myHandler;
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    // With strict set to false, the element itself counts when it is already a JSClass. A null
    // result makes the action unavailable without asking the handler.
    final JSClass tClass = PsiTreeUtil.getParentOfType(element, JSClass.class, false);
    return tClass != null && myHandler.isAvailable(tClass);
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    // Only ES6, JSX, TypeScript JSX and Flow files show this action.
    return language == JavaScriptSupportLoader.ECMA_SCRIPT_6 ||
           language == JavaScriptSupportLoader.JSX_HARMONY ||
           language == JavaScriptSupportLoader.TYPESCRIPT_JSX ||
           language == JavaScriptSupportLoader.FLOW_JS;
  }
}
