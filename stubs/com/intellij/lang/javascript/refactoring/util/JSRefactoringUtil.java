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

  public static boolean isAbstract(com.intellij.lang.javascript.psi.ecmal4.JSClass aClass, com.intellij.lang.javascript.psi.ecmal4.JSClass context) {
    return com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.hasModifier(aClass, com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.ABSTRACT);
  }

  /** `super(...);` */
  public static boolean isSuperCall(PsiElement statement) {
    return statement instanceof com.intellij.lang.javascript.psi.JSExpressionStatement expression
           && expression.getExpression() instanceof com.intellij.lang.javascript.psi.JSCallExpression call
           && call.getMethodExpression() instanceof com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
  }

  /** Writes `: type` after the function's parameter list. */
  public static void setFunctionReturnType(com.intellij.lang.javascript.psi.JSFunction function, String type) {
    com.intellij.lang.javascript.psi.impl.JSPsiTreeElement tree = (com.intellij.lang.javascript.psi.impl.JSPsiTreeElement)function;
    tree.addAfter(com.intellij.lang.javascript.psi.impl.JSChangeUtil.createTypeElement(type, function), function.getParameterList());
    tree.addAfter(new com.intellij.lang.javascript.psi.impl.JSPsiTreeElement(": "), function.getParameterList());
  }

  /** Deletes the initializer with the `=` before it. */
  public static void removeInitializer(com.intellij.lang.javascript.psi.JSInitializerOwner owner) {
    deleteWithPrevious(owner.getInitializerOrStub());
  }

  /** Deletes the written type with the `:` before it: the callers here only clear it. */
  public static void setType(com.intellij.lang.javascript.psi.JSVariable variable, String type) {
    deleteWithPrevious(variable.getTypeElement());
  }

  private static void deleteWithPrevious(PsiElement element) {
    if (element == null) return;
    if (element.getPrevSibling() != null && element.getPrevSibling().getText().matches("\\s*[=:]\\s*")) element.getPrevSibling().delete();
    element.delete();
  }

  /** Undo is the host's: nothing to register. */
  public static void registerRefactoringUndo(Project project, String refactoringId) {
  }
}
