// Stand-in for the host IDE's template expressions: only the members this code calls.
package com.intellij.codeInsight.template

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class Expression {
  abstract fun calculateResult(context: ExpressionContext): Result?
}

interface Result {
  fun equalsToText(text: String, context: PsiElement): Boolean

  fun handleFocused(psiFile: PsiFile, document: Document, segmentStart: Int, segmentEnd: Int)
}

class TextResult(val text: String) : Result {
  override fun equalsToText(text: String, context: PsiElement): Boolean = text == this.text

  override fun handleFocused(psiFile: PsiFile, document: Document, segmentStart: Int, segmentEnd: Int) {}

  override fun toString(): String = text
}
