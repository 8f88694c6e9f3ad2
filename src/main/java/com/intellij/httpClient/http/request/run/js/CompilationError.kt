package com.intellij.httpClient.http.request.run.js

/** A syntax error reported by the engine: [line] and [column] in [fileName], [source] the text of that line. */
class CompilationError(val message: String, val line: Int, val column: Int, val source: String, val fileName: String)
