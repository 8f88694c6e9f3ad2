/*
 * Runs the base function-to-class component conversion inside invokeWithRefactoringEvent, with
 * REFACTORING_ID and the named element rather than the function itself. The nullable name and the
 * inferred props list are passed to the superclass as received. The returned element is whatever
 * the wrapper yields for that call.
 */
package com.intellij.react.refactoring

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.refactoring.util.invokeWithRefactoringEvent
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase

class ReactFunctionToClassRefactoringHandler : ReactFunctionToClassComponentHandler() {

  companion object {
    /**
     * Event id given to invokeWithRefactoringEvent on every function-to-class conversion.
     */
    const val REFACTORING_ID: String = "refactoring.javascript.react.functionToClass"
  }

  override fun doRefactoringInWriteAction(introducedName: String?,
                                          namedElement: JSNamedElement,
                                          function: JSFunction,
                                          editor: Editor,
                                          inferredProps: MutableList<ReactExtractComponentHandlerBase.Prop>): PsiElement? {
    val project = namedElement.project
    return invokeWithRefactoringEvent(project, REFACTORING_ID, namedElement) {
      super.doRefactoringInWriteAction(introducedName, namedElement, function, editor, inferredProps)
    }
  }
}
