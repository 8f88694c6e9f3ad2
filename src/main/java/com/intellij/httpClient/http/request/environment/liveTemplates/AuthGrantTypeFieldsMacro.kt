package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Macro
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.impl.VariableNode

/**
 * `authGrantTypeFields(GRANT_TYPE)` in the `auth` live template: the empty fields that the grant type held in the
 * template variable GRANT_TYPE needs.
 */
class AuthGrantTypeFieldsMacro : Macro() {
  override fun getName(): String = "authGrantTypeFields"

  override fun calculateResult(params: Array<Expression>, context: ExpressionContext): Result? {
    // Needs exactly one parameter, and it must be a template variable; anything else gives no
    // result.
    val grantType = params.singleOrNull() as? VariableNode ?: return null
    return AuthGrantTypeFieldsMacroCalculateResultClosure(context, grantType)
  }
}
