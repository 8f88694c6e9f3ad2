/*
 * A suspending function object that, when run, asks the held response presentation for its
 * response-view bottom component, using the console's project.
 */
package com.intellij.httpClient.http.request.run.console.single

import com.intellij.httpClient.http.request.run.console.HttpResponseConsoleBottomComponent
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import kotlinx.coroutines.CoroutineScope

internal class HttpSingleResponseConsoleSetResponseBottomComponentClosure1x1(
  private val response: HttpResponsePresentation,
  private val responseConsole: HttpSingleResponseConsole,
) : suspend (CoroutineScope) -> HttpResponseConsoleBottomComponent? {

  override suspend fun invoke(scope: CoroutineScope): HttpResponseConsoleBottomComponent? {
    // A null from the presentation is returned unchanged, so callers must handle the case of no
    // bottom component.
    return response.provideResponseViewBottomComponent(responseConsole.project)
  }
}
