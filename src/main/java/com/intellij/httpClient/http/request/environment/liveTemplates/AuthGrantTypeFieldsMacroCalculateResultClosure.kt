/*
 * Supplies live-template text listing the empty JSON fields a chosen OAuth2 grant type needs.
 * toString reads another template variable's current value, maps it to a grant type, and renders
 * one quoted key with an empty string value for each field.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

internal class AuthGrantTypeFieldsMacroCalculateResultClosure(
  private val expressionContext: ExpressionContext,
  private val variableNode: VariableNode
): Result {

  override fun equalsToText(text: String, context: PsiElement): Boolean = false

  override fun handleFocused(psiFile: PsiFile, document: Document, segmentStart: Int, segmentEnd: Int) {}

  override fun toString(): String {
    val grantTypeName = expressionContext.getVariableValue(variableNode.name)?.text ?: ""

    // An unrecognized or empty grant type name returns an empty string, so no fields are inserted.
    val fields = when (GrantTypeName.fromName(grantTypeName)) {
      GrantTypeName.AUTHORIZATION_CODE -> listOf("Redirect URL", "Token URL", "Auth URL")
      GrantTypeName.IMPLICIT -> listOf("Auth URL")
      GrantTypeName.USERNAME_PASSWORD -> listOf("Username", "Password", "Token URL")
      GrantTypeName.CLIENT_CREDENTIALS -> listOf("Client Secret", "Token URL")
      GrantTypeName.DEVICE_AUTHORIZATION -> listOf("Device Auth URL", "Token URL")
      null -> return ""
    }

    return buildString {
      for (field in fields) {
        // Each field is prefixed with a comma and a newline, so the text is meant to follow an
        // existing entry; IMPLICIT renders as ,\n"Auth URL": "".
        append(",", "\n")
        append("\"", field, "\"", ": ", "\"\"")
      }
    }
  }
}
