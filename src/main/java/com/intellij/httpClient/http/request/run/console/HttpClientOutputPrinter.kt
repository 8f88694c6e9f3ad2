package com.intellij.httpClient.http.request.run.console

/**
 * Where scripts and tests of a request print: text of a kind, and the start and end of a named step.
 */
interface HttpClientOutputPrinter {
  enum class TextType { NORMAL_OUTPUT, ERROR_OUTPUT, JSON_OUTPUT, LOG_INFO_OUTPUT }

  fun print(text: String, type: TextType)

  fun printStart(name: String)

  /**
   * Closes the step opened by printStart with the same name; durationMs is its time in
   * milliseconds.
   */
  fun printEnd(name: String, durationMs: Long)
}
