/*
 * PSI element for JavaScript embedded in HTTP client handler scripts. The companion's element type
 * builds it either from an AST node or from a stub, so parsed trees and stub-backed trees give the
 * same class.
 */
package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

internal class HttpClientJSEmbeddedContent : JSEmbeddedContentImpl {
  constructor(node: ASTNode) : super(node)

  constructor(stub: JSEmbeddedContentStub, type: JSEmbeddedContentElementType) : super(stub, type)

  companion object {
    // construct serves AST-based creation and createPsi serves stub-based creation; both return
    // this class.
    val EMBEDDED_ELEMENT_TYPE: IElementType = object : JSEmbeddedContentElementType(null, "HTTP_CLIENT_JS_") {
      override fun construct(node: ASTNode): PsiElement {
        return HttpClientJSEmbeddedContent(node)
      }

      override fun createPsi(stub: JSEmbeddedContentStub): JSEmbeddedContent {
        return HttpClientJSEmbeddedContent(stub, this)
      }

    }
  }

  /**
   * The handler dialect is reported for every instance, whichever constructor built it.
   */
  override fun getLanguage(): Language = HttpClientHandlerJSLanguageDialect.INSTANCE
}
