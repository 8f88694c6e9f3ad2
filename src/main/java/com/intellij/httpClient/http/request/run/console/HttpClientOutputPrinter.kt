package com.intellij.httpClient.http.request.run.console

/**
 * Where a script's output goes: one console of the run (pre-request script, response handler or its tests).
 */
interface HttpClientOutputPrinter {
  fun print(text: String, type: TextType)

  /** Marks the start of the step [name]. */
  fun printStart(name: String)

  /** Marks the end of the step [name], which took [time] milliseconds. */
  fun printEnd(name: String, time: Long)

  enum class TextType { NORMAL_OUTPUT, ERROR_OUTPUT, JSON_OUTPUT, LOG_INFO_OUTPUT }
}
