/*
 * A suspending function object that, when run, adds an authorization log tab to the held response
 * console.
 */
package com.intellij.httpClient.http.request.run.console.single

import kotlinx.coroutines.CoroutineScope

internal class HttpSingleResponseConsoleNotifyAboutAuthorizationClosure2x1(
  private val responseConsole: HttpSingleResponseConsole,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    responseConsole.console.addAuthLogTab()
  }
}
