/*
 * The intention form of the function-to-class conversion. findDeclaration resolves the caret to a
 * declaration. It prefers an enclosing named function, or the element a function expression is
 * assigned to, and otherwise falls back to an enclosing field variable. isAvailable also requires
 * JSX at the caret element and the handler's approval with false as its second argument. invoke
 * resolves the declaration again and passes it to the handler, without a write action and after
 * the file is made writable.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.react.ReactBundle;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFunctionToClassComponentIntention extends JavaScriptIntention {
  private final ReactFunctionToClassComponentHandler myHandler = new ReactFunctionToClassComponentHandler();

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;
    // JSX is checked on the caret element itself, before any declaration lookup.
    if (!DialectDetector.isJSX(element)) return false;

    final JSNamedElement namedElement = findDeclaration(element);
    // The second argument is false here, where the action passes true.
    return namedElement != null && myHandler.isAvailable(namedElement, false);
  }

  @Nullable
  private static JSNamedElement findDeclaration(PsiElement element) {
    JSFunction parentFunction = findParentNamedElement(element, JSFunction.class);
    if (parentFunction != null) {
      if (parentFunction instanceof JSFunctionExpression) {
        JSQualifiedNamedElement namedElement = ((JSFunctionExpression)parentFunction).getElementAssignedTo();
        // When a function expression has no assignment target, the expression itself is returned
        // instead.
        if (namedElement != null) return namedElement;
      }
      return parentFunction;
    }
    // The fallback accepts only JSFieldVariable. This is narrower than the JSNamedElement fallback
    // in the action's getParentDeclaration.
    return findParentVariable(element, JSFieldVariable.class);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element)
    throws IncorrectOperationException {
    // The declaration is looked up again from the current element rather than reused from
    // isAvailable.
    myHandler.invoke(project, editor, findDeclaration(element));
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The platform makes the whole current file writable before invoke runs.
    return currentFile;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return ReactBundle.message("refactoring.react.function.to.class.intention.title");
  }

  @NotNull
  @Override
  public String getText() {
    // The menu text is identical to the family name.
    return getFamilyName();
  }
}
