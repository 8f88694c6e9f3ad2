package com.intellij.httpClient.http.request.dynamicVariables

/**
 * A dynamic variable: its name without '$', its value and the positions it may stand in (null: anywhere).
 */
class HttpClientDynamicVariableDescription(val name: String,
                                           val value: HttpClientDynamicVariableValue,
                                           val positions: Set<Position>?) {
  /**
   * The only position a variable can be limited to. A null positions set allows every position.
   */
  enum class Position { IN_FILE_PATH }
}
