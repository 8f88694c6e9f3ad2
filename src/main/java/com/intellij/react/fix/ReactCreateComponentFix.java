/*
 * A quick fix on a JSX tag that creates a React component named after the tag, as either a class
 * or a function component. The constructor records the tag's name and the chosen component kind.
 * invoke checks that the start element is still a JSX literal and passes the work to
 * ReactCreateComponentHandler. getText, getFamilyName and getPriority choose their message or rank
 * from the stored kind. Because startInWriteAction returns false, the platform does not start a
 * write action around invoke.
 */
package com.intellij.react.fix;

import com.intellij.codeInsight.intention.HighPriorityAction;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.react.ReactBundle;
import com.intellij.react.refactoring.extractComponent.ReactCreateComponentHandler;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase.ComponentType;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactCreateComponentFix extends LocalQuickFixAndIntentionActionOnPsiElement implements HighPriorityAction {
  private final String myComponentName;
  private final ComponentType myComponentType;

  public ReactCreateComponentFix(@NotNull JSXmlLiteralExpression element, @NotNull ComponentType componentType) {
    super(element);
    // The name is read once, here. Both getText and the handler use this stored copy rather than
    // reading the element again.
    myComponentName = element.getName();
    myComponentType = componentType;
  }

  @Override
  public void invoke(@NotNull final Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // At invocation time the start element may no longer be a JSX literal. The cast then yields
    // null and the fix does nothing.
    final JSXmlLiteralExpression jsxLiteralExpression = ObjectUtils.tryCast(startElement, JSXmlLiteralExpression.class);
    if (jsxLiteralExpression == null) return;
    final ReactCreateComponentHandler handler = new ReactCreateComponentHandler(jsxLiteralExpression, myComponentName, myComponentType);
    // The handler gets no action context from here. The editor may also be null, as the parameter
    // annotation allows.
    handler.invoke(project, editor, file, DataContext.EMPTY_CONTEXT);
  }

  @Override
  @IntentionName
  @NotNull
  public String getText() {
    // Only ComponentType.Class selects the class message. Every other value falls through to the
    // function message.
    final String tmpText = myComponentType == ComponentType.Class
                           ? ReactBundle.message("javascript.fix.create.class.component.jsx.name", myComponentName)
                           : ReactBundle.message("javascript.fix.create.function.component.jsx.name", myComponentName);
    return tmpText;
  }

  @IntentionFamilyName
  @NotNull
  @Override
  public String getFamilyName() {
    // The family text follows the same rule as getText, but its message takes no component name.
    final String tmpText = myComponentType == ComponentType.Class
                           ? ReactBundle.message("javascript.fix.create.class.component.jsx.family")
                           : ReactBundle.message("javascript.fix.create.function.component.jsx.family");
    return tmpText;
  }

  @Override
  public boolean startInWriteAction() {
    // The platform will not wrap invoke in a write action, so wrapping any edits the handler makes
    // is up to the handler.
    return false;
  }

  @NotNull
  @Override
  public Priority getPriority() {
    // The Function kind ranks HIGH and every other kind ranks NORMAL, so the function variant
    // sorts above the class variant when both are listed.
    return myComponentType == ComponentType.Function ? Priority.HIGH : Priority.NORMAL;
  }
}
