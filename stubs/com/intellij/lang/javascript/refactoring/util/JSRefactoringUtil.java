// Stand-in for the host IDE's JavaScript refactoring utilities: only the members this code calls.
package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public final class JSRefactoringUtil {
  /** Files here are all writable. */
  public static boolean checkReadOnlyStatus(PsiElement element, Editor editor, String title) {
    return true;
  }

  /** The declarations of the name directly in the scope. */
  public static List<PsiElement> findExistingInScope(String name, PsiElement scope, boolean flag) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child : scope.getChildren()) {
      for (PsiElement element : child instanceof com.intellij.lang.javascript.psi.JSVarStatement ? child.getChildren() : new PsiElement[]{child}) {
        if (element instanceof com.intellij.lang.javascript.psi.JSNamedElement && name.equals(((JSElement)element).getName())) result.add(element);
      }
    }
    return result;
  }

  public static String getMemberAlreadyExistsMessage(PsiElement element) {
    return "'" + ((JSElement)element).getName() + "' is already defined";
  }

  /** Undo is the host's: nothing to register. */
  public static void registerRefactoringUndo(Project project, String refactoringId) {
  }
}
