package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * How the console of a single request shows it: whether the request line starts with the method, whether the
 * response headers are folded and whether lines are numbered.
 */
@Service(Service.Level.APP)
class HttpSingleResponseConsoleSettings {
  /**
   * Defaults: method shown, headers unfolded, no line numbers; as an application service the
   * values are shared by all projects.
   */
  var isMethodShown: Boolean = true

  var isHeadersFolded: Boolean = false

  var isLineNumbersShown: Boolean = false

  companion object {
    @JvmStatic
    fun getInstance(): HttpSingleResponseConsoleSettings = service()
  }
}
