package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect

/** The JavaScript of pre-request scripts and response handlers in `.http` files. */
class HttpClientHandlerJSLanguageDialect private constructor() : JSLanguageDialect("HTTP Response Handler", DialectOptionHolder.JS_WITHOUT_JSX) {
  companion object {
    /**
     * The only instance: the private constructor keeps anything else from creating another
     * dialect.
     */
    @JvmField
    val INSTANCE: HttpClientHandlerJSLanguageDialect = HttpClientHandlerJSLanguageDialect()
  }
}
