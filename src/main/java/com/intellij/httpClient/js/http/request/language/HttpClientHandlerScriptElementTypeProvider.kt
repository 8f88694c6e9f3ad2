/*
 * Exposes the HTTP client JS embedded content element type as an embedded token type, under a
 * fixed provider name.
 */
package com.intellij.httpClient.js.http.request.language

import com.intellij.lexer.EmbeddedTokenTypesProvider
import com.intellij.psi.tree.IElementType

internal class HttpClientHandlerScriptElementTypeProvider : EmbeddedTokenTypesProvider {

  override fun getName(): String = "HttpClientHandlerScriptElementTypeProvider"

  override fun getElementType(): IElementType {
    return HttpClientJSEmbeddedContent.EMBEDDED_ELEMENT_TYPE
  }
}
