/*
 * Completes the last URL segment of an HTTP request and, when exactly one content type is known
 * and nothing follows the completed segment, adds a Content-Type header and, for JSON, an empty
 * body. Each helper locates the enclosing HttpRequest from the completion start offset in the PSI.
 * The header text is inserted synchronously during insert handling. For JSON, the document is
 * committed, and then a coroutine computes the body offset under a read action off the EDT. It
 * then returns to the EDT to move the caret into the body and start basic completion.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * myContentTypes are the content types accepted by the completed endpoint. myHasSomethingNext set
 * to true suppresses any header or body insertion.
 */
class LastUrlSegmentInsertHandler(
  private val myContentTypes: Collection<String>,
  private val myHasSomethingNext: Boolean,
) : InsertHandler<LookupElement> {

  override fun handleInsert(insertionContext: InsertionContext, item: LookupElement) {
    // An empty collection, or one with more than one entry, leaves the handler doing nothing,
    // because no single header value can be chosen.
    val contentType = myContentTypes.singleOrNull() ?: return

    // Insertion only happens in HTTP request files and only when the request has neither a
    // Content-Type header nor a body, so completing the same URL again adds no duplicate header.
    if (!myHasSomethingNext && insertionContext.file.fileType == HttpRequestFileType.INSTANCE && shouldInsertBody(insertionContext)
    ) {
      insertionContext.document.insertString(findOffsetToInsertHeader(insertionContext), buildContentTypeAndBody(contentType))
      invokeBodyCompletion(insertionContext, contentType)
    }
  }

  /**
   * For "application/json" this yields "\nContent-Type: application/json\n\n{\n  \n}". Any other
   * type yields only "\nContent-Type: <type>", with no body.
   */
  private fun buildContentTypeAndBody(contentType: String): String {
    return buildString {
      appendLine()
      append("Content-Type")
      append(": ")
      append(contentType)
      if ("application/json" == contentType) {
        // appendLine("\n") writes two line breaks, leaving the blank line that separates the
        // headers from the body.
        appendLine("\n")
        appendLine("{")
        append("  ")
        appendLine()
        append("}")
      }
    }
  }

  private fun invokeBodyCompletion(insertionContext: InsertionContext, contentType: String) {
    if ("application/json" != contentType) {
      return
    }
    // Committing makes the PSI reflect the inserted text, so the read action below can find the
    // new request body.
    insertionContext.commitDocument()
    HttpClientCoroutinesService.getInstance(insertionContext.project).scope().launch {
      val bodyOffset = withContext(Dispatchers.Default) {
        readAction {
          val containingRequest = getContainingRequest(insertionContext) ?: return@readAction null
          computeRequestBodyOffset(containingRequest)
        }
      } ?: return@launch
      withContext(Dispatchers.EDT) {
        insertionContext.editor.caretModel.moveToOffset(bodyOffset)
        CodeCompletionHandlerBase.createHandler(CompletionType.BASIC)
          .invokeCompletion(insertionContext.project, insertionContext.editor)
      }
    }
  }

  private fun shouldInsertBody(insertionContext: InsertionContext): Boolean {
    val containingRequest = getContainingRequest(insertionContext) ?: return false
    return containingRequest.getHeaderField("Content-Type") == null && containingRequest.requestBody == null
  }

  private fun findOffsetToInsertHeader(insertionContext: InsertionContext): Int {
    val containingRequest = getContainingRequest(insertionContext) ?: return insertionContext.tailOffset
    // The header goes after the last existing header. Failing that, it goes after the protocol,
    // then after the request target, and finally at the completion tail offset.
    return containingRequest.headerFieldList.lastOrNull()?.endOffset
           ?: HttpRequestPsiUtils.getProtocol(containingRequest)?.endOffset
           ?: containingRequest.requestTarget?.endOffset
           ?: insertionContext.tailOffset
  }

  private fun getContainingRequest(insertionContext: InsertionContext): HttpRequest? {
    val element = insertionContext.file.findElementAt(insertionContext.startOffset) ?: return null
    // The strict flag skips the element itself and searches only its ancestors.
    return PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true)
  }

  // Places the caret inside the generated empty JSON object, before its closing line
  private fun computeRequestBodyOffset(httpRequest: HttpRequest): Int? {
    val requestBody = httpRequest.requestBody ?: return null
    return requestBody.endOffset - 2
  }
}
