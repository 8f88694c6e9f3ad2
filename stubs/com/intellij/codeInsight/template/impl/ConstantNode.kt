// Stand-in for the host IDE's constant template expression: only the members this code calls.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult

class ConstantNode(private val value: Result?) : Expression() {
  constructor(value: String) : this(TextResult(value))

  /**
   * The items are dropped, unlike the IDE's.
   */
  fun withLookupItems(items: Collection<LookupElement>): ConstantNode = this

  fun withLookupStrings(strings: Collection<String>): ConstantNode = this

  override fun calculateResult(context: ExpressionContext): Result? = value
}
