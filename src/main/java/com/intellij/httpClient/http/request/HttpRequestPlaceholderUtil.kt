package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.parentOfType

import kotlin.jvm.JvmStatic

object HttpRequestPlaceholderUtil {

  private const val PLACEHOLDER_NAME = "placeholder"

  /**
   * Evaluates to "$placeholder", the dynamic-variable form of the name.
   */
  const val PLACEHOLDER: String = "\$$PLACEHOLDER_NAME"

  @JvmStatic
  fun containsPlaceholder(request: HttpRequest): Boolean {
    return findAllPlaceholders(request).any()
  }

  @JvmStatic
  fun isPlaceholder(name: String?): Boolean {
    return PLACEHOLDER_NAME == name
  }

  @JvmStatic
  fun findAllPlaceholders(request: HttpRequest): Iterable<TextRange> {
    // Scans the whole enclosing request block, not only the request, so placeholders outside the
    // request element count too.
    return SyntaxTraverser.psiTraverser(request.parentOfType<HttpRequestBlock>())
      .filter(HttpRequestCompositeElement::class.java)
      .asSequence()
      .flatMap { findAllPlaceholdersIn(it) }
      .asIterable()
  }

  /**
   * Dynamic variables are real PSI nodes, but variables in a message body are plain text. The body
   * needs this separate text scan.
   */
  private fun findAllPlaceholdersIn(element: HttpRequestCompositeElement): Sequence<TextRange> {
    return when (element) {
      is HttpDynamicVariable -> {
        if (isPlaceholder(element.name)) sequenceOf(element.textRange) else emptySequence()
      }
      is HttpMessageBody -> {
        // Ranges found in the body are relative to the body text, so they are shifted to file offsets.
        val messageBody = element.text

        HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody)
          .asSequence()
          .map { it to HttpRequestPsiUtils.getVariableNameRange(messageBody, it).substring(messageBody) }
          .filter { (_, name) -> name.isDynamicVariable && isPlaceholder(name.removePrefix(HttpRequestElementTypes.DYNAMIC_SIGN.toString())) }
          .map { (range, _) -> range.shiftRight(element.textRange.startOffset) }
      }
      else -> emptySequence()
    }
  }

}
