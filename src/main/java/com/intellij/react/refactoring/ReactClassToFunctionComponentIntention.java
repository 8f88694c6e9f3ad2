/*
 * The intention form of the class-to-function conversion. isAvailable passes only when four checks
 * all hold: the base JavaScript checks, a named enclosing JSClass, a JSX dialect for that class,
 * and the handler's approval. invoke gives the handler just the containing file. The file is made
 * writable first, and no write action is started for it.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.react.ReactBundle;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactClassToFunctionComponentIntention extends JavaScriptIntention {
  private final ReactClassToFunctionComponentHandler myHandler = new ReactClassToFunctionComponentHandler();

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) return false;

    JSClass tClass = findParentNamedElement(element, JSClass.class);
    // The dialect is tested on the class that was found, not on the caret element.
    if (tClass == null || !DialectDetector.isJSX(tClass)) return false;

    return myHandler.isAvailable(tClass);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element)
    throws IncorrectOperationException {
    // The class found in isAvailable is not carried over. Only the project, editor and file reach
    // the handler.
    myHandler.invoke(project, editor, element.getContainingFile());
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Nullable
  @Override
  public PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    // The platform makes the whole current file writable before invoking, not just the class.
    return currentFile;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    return ReactBundle.message("refactoring.react.class.to.function.intention.title");
  }

  @NotNull
  @Override
  public String getText() {
    // The menu text is identical to the family name.
    return getFamilyName();
  }
}
