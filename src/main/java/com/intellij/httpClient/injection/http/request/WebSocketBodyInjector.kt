/*
 * Injects a language into the text bodies of WEBSOCKET requests in HTTP request files.
 * isApplicable accepts only requests whose method is WEBSOCKET. provideInjection finds the
 * enclosing request, picks the language from its MIME type through HttpRequestBodyInjector, and
 * runs one separate injection for each HttpMessageBody in the message group.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.util.PsiTreeUtil

internal class WebSocketBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "WEBSOCKET"
  }

  override fun provideInjection(registrar: MultiHostRegistrar,
                                message: HttpRequestMessagesGroup) {
    val request = PsiTreeUtil.getParentOfType(message, HttpRequest::class.java, true) ?: return
    // Without a MIME type that maps to a language, nothing is injected.
    val language: Language = HttpRequestBodyInjector.getLanguageByMimeType(request.mimeType) ?: return
    val textBodies = message.requestMessageList.filterIsInstance<HttpMessageBody>()
    for (textBody in textBodies) {
      val injector = registrar.startInjecting(language)
      try {
        // Only the body's content range is injected, with its start offset passed so positions
        // line up with the host text.
        HttpRequestBodyInjector.injectBody(injector,
                                           textBody,
                                           textBody.contentRange.substring(textBody.text), null, textBody.contentRange.startOffset)
      }
      finally {
        // This sits in finally so every started injection is closed, even when injectBody throws.
        injector.doneInjecting()
      }
    }
  }

}
