// Stand-in for the host IDE's live templates: only the members this code calls.
// Template expressions are evaluated in the context of the running template (see Template.kt).
package com.intellij.codeInsight.template

import com.intellij.openapi.extensions.ExtensionPointName

interface ExpressionContext {
  /** The value the variable [name] has so far, or null when it has none yet. */
  fun getVariableValue(name: String): TextResult?
}

/** A function that template expressions call by name, registered as a `liveTemplateMacro` extension. */
abstract class Macro {
  abstract fun getName(): String

  abstract fun calculateResult(params: Array<Expression>, context: ExpressionContext): Result?

  companion object {
    private val EP_NAME = ExtensionPointName<Macro>("com.intellij.liveTemplateMacro")

    fun find(name: String): Macro? = EP_NAME.extensionList.find { it.getName() == name }
  }
}
