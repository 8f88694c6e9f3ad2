package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.isDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.startOffset
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Yields the file-absolute ranges of variable references in every request element, skipping blank
 * names and dynamic variables that are not placeholders.
 */
internal fun findAllVariablesRanges(file: PsiFile): Sequence<TextRange> {
  val traverser = SyntaxTraverser.psiTraverser(file).filter(HttpRequestCompositeElement::class.java)

  return traverser.asSequence().flatMap { requestCompositeElement ->
    when (requestCompositeElement) {
      is HttpVariable -> {
        // A variable with a null or blank name contributes no range.
        if (requestCompositeElement.getName().isNullOrBlank()) return@flatMap emptySequence<TextRange>()

        sequenceOf(requestCompositeElement.textRange)
      }

      is HttpDynamicVariable -> {
        if (HttpRequestPlaceholderUtil.isPlaceholder(requestCompositeElement.name)) {
          sequenceOf(requestCompositeElement.textRange)
        }
        else emptySequence()
      }

      is HttpMessageBody -> {
        val text = requestCompositeElement.text
        // Body ranges are relative to the body text, so they are shifted by the body's start
        // offset; e.g. a range 3..8 in a body at offset 100 becomes 103..108.
        HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text)
          .asSequence()
          .map { it to HttpRequestPsiUtils.getVariableNameRange(text, it).substring(text) }
          // keep placeholders and non-blank names that are not dynamic variables
          .filter { (_, name) ->
            HttpRequestPlaceholderUtil.isPlaceholder(name) || (!name.isDynamicVariable() && !name.isBlank())
          }
          .map { it.first.shiftRight(requestCompositeElement.startOffset) }
      }

      else -> emptySequence()
    }
  }
}

/**
 * Only valid element items with URL targets are kept, and only targets whose schemes are available
 * by default.
 */
@RequiresReadLock
internal fun getSelectedHttpUrlTargetInfo(items: List<EndpointsListItem>): Sequence<UrlTargetInfo> = items.asSequence()
  .filterIsInstance<EndpointsElementItem>()
  .filter { it.isValid }
  .mapNotNull { it.urlTargetInfos }
  .flatten()
  .filter { RequestUrlContextInfo.hasAvailableSchemesByDefault(it.schemes) }
