package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Injects into a request's body the language that its `Content-Type` names: the text of all its message bodies as
 * one document. A [HttpClientCustomBodyInjector] that applies to the request injects instead.
 */
class HttpRequestBodyInjector : MultiHostInjector {
  override fun elementsToInjectIn(): List<Class<out PsiElement>> = listOf(HttpRequestMessagesGroup::class.java)

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val group = context as? HttpRequestMessagesGroup ?: return
    // A messages group outside any request gets no injection.
    val request = PsiTreeUtil.getParentOfType(group, HttpRequest::class.java) ?: return
    // firstOrNull stops at the first applicable extension, so at most one custom injector runs,
    // and the default path is skipped.
    val custom = HttpClientCustomBodyInjector.EP_NAME.extensionList.firstOrNull { it.isApplicable(request) }
    if (custom != null) {
      custom.provideInjection(registrar, group)
      return
    }
    val language = getLanguageByMimeType(request.mimeType) ?: return
    // Bodies with an empty content range add no place. With none left, no injection is started.
    val bodies = group.requestMessageList.filterIsInstance<HttpMessageBody>().filter { !it.contentRange.isEmpty }
    if (bodies.isEmpty()) return
    val injector = registrar.startInjecting(language)
    try {
      // All bodies go into one injection, so their texts read as one document. contentRange is
      // relative to the body, and substring takes just that part.
      for (body in bodies) injectBody(injector, body, body.contentRange.substring(body.text), null, body.contentRange.startOffset)
    }
    finally {
      // doneInjecting has to follow startInjecting even when adding a place throws.
      injector.doneInjecting()
    }
  }

  companion object {
    /** The language registered for [mimeType] (parameters such as `; charset=` aside), or null. */
    @JvmStatic
    fun getLanguageByMimeType(mimeType: String?): Language? =
      mimeType?.substringBefore(';')?.trim()?.let { Language.findInstancesByMimeType(it).firstOrNull() }

    /** Adds [text], found at [startOffset] in [host], as a place of the injection begun in [registrar], after [prefix]. */
    @JvmStatic
    fun injectBody(registrar: MultiHostRegistrar, host: HttpMessageBody, text: String, prefix: String?, startOffset: Int) {
      // The range is in host coordinates, from startOffset to startOffset + text.length.
      registrar.addPlace(prefix, null, host, TextRange(startOffset, startOffset + text.length))
    }
  }
}
