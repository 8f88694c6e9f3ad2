/*
 * Parser definition for the HTTP client handler JavaScript dialect. It lexes with the JS lexer
 * without JSX and parses with the ES6 parser bound to that dialect. It reports a file element type
 * created once for the dialect.
 */
package com.intellij.httpClient.js.http.request.language

import com.intellij.lang.PsiBuilder
import com.intellij.lang.ecmascript6.parsing.ES6Parser
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavascriptParserDefinition
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IFileElementType

/**
 * This is created once at file level, so every parser definition instance returns the same file
 * node type.
 */
private val FILE_TYPE = JSFileElementType.create(HttpClientHandlerJSLanguageDialect.INSTANCE)

internal class HttpClientHandlerJsParserDefinition : JavascriptParserDefinition() {

  override fun createLexer(project: Project?): Lexer = JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX)

  override fun createJSParser(builder: PsiBuilder): JavaScriptParser<*, *, *, *> =
    ES6Parser(HttpClientHandlerJSLanguageDialect.INSTANCE, builder)

  override fun getFileNodeType(): IFileElementType = FILE_TYPE
}
