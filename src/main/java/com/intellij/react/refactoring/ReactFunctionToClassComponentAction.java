/*
 * An editor-only refactoring action that turns a React function component into a class component.
 * getParentDeclaration maps the caret element to a declaration. It prefers the nearest enclosing
 * function, or the element that a function expression is assigned to, and falls back to any
 * enclosing named element. The handler decides whether the action is available, with true as its
 * second argument, and getHandler returns that same handler to run the refactoring. Only ES6, JSX,
 * TypeScript JSX and Flow files qualify.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFunctionToClassComponentAction extends BaseRefactoringAction {
  private final ReactFunctionToClassComponentHandler myHandler = new ReactFunctionToClassRefactoringHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(@NotNull PsiElement[] elements) {
    return false;
  }

  @Nullable
  @Override
  protected RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return myHandler;
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file,
                                                        @NotNull DataContext context) {
    JSNamedElement namedElement = getParentDeclaration(element);
    // The action passes true here, while the intention passes false for the same parameter.
    return namedElement != null && myHandler.isAvailable(namedElement, true);
  }

  /**
   * This helper is static and package-visible. For const Foo = function() {...}, a caret inside
   * the body finds the function expression and returns the variable Foo. For function Foo() {...},
   * the function itself is returned.
   */
  @Nullable
  static JSNamedElement getParentDeclaration(@Nullable PsiElement element) {
    // With strict set to false, the element itself counts if it is a JSFunction.
    JSFunction parent = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
    if (parent != null) {
      if (parent instanceof JSFunctionExpression) {
        JSQualifiedNamedElement namedElement = ((JSFunctionExpression)parent).getElementAssignedTo();
        // A function expression that is not assigned anywhere falls through and is returned as is.
        if (namedElement != null) return namedElement;
      }
      return parent;
    }
    // When no function encloses the element, any enclosing named element is used. The result is
    // null if there is none.
    return PsiTreeUtil.getParentOfType(element, JSNamedElement.class, false);
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    return language == JavaScriptSupportLoader.ECMA_SCRIPT_6 ||
           language == JavaScriptSupportLoader.JSX_HARMONY ||
           language == JavaScriptSupportLoader.TYPESCRIPT_JSX ||
           language == JavaScriptSupportLoader.FLOW_JS;
  }
}
