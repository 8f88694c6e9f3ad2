// Stand-in for the host IDE's template expressions: only the members this code calls.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.lookup.LookupElement

abstract class Expression {
  abstract fun calculateResult(): Result?

  open fun calculateLookupItems(): Array<LookupElement>? = null
}

interface Result

class TextResult(val text: String) : Result {
  override fun toString(): String = text
}
