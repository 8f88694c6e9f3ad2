/*
 * Runs an action in a scope that is cancelled when the editor is disposed. The hook is registered
 * before the action starts, so disposal during the action cancels it.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class HttpRequestGenerationManagerWithAliveEditorClosure2x1(
    private val editor: Editor,
    private val action: suspend CoroutineScope.() -> Unit,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // the scope is cancelled as soon as the editor is disposed
    EditorUtil.disposeWithEditor(editor) {
      scope.cancel()
    }
    scope.action()
  }
}
