/*
 * Runs the base class-to-function component conversion inside invokeWithRefactoringEvent, passing
 * REFACTORING_ID and the component class. The conversion arguments are forwarded unchanged to the
 * superclass, so the event wrapper is the only added behaviour. The return value is what
 * invokeWithRefactoringEvent yields for that superclass call.
 */
package com.intellij.react.refactoring

import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.refactoring.util.invokeWithRefactoringEvent
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

class ReactClassToFunctionRefactoringHandler : ReactClassToFunctionComponentHandler() {

  companion object {
    /**
     * Event id given to invokeWithRefactoringEvent on every class-to-function conversion.
     */
    const val REFACTORING_ID = "refactoring.javascript.react.classToFunction"
  }

  override fun doRefactoringInWriteAction(introducedName: String,
                                          componentClass: JSClass,
                                          editor: Editor,
                                          staticFields: List<JSField>,
                                          typeUsages: List<TypeScriptSingleType>): PsiElement? {
    val project = componentClass.project
    return invokeWithRefactoringEvent(project, REFACTORING_ID, componentClass) {
      super.doRefactoringInWriteAction(introducedName, componentClass, editor, staticFields, typeUsages)
    }
  }
}
