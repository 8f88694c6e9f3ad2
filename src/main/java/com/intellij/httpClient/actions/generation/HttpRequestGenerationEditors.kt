package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.editor.Editor
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/** Runs [action] in a scope that is cancelled once [editor] is disposed. */
internal suspend fun withAliveEditor(editor: Editor, action: suspend CoroutineScope.() -> Unit) {
  // Cancellation of the scope also cancels action's coroutines, since they are its children.
  coroutineScope { HttpRequestGenerationManagerWithAliveEditorClosure2x1(editor, action).invoke(this) }
}

/** Puts the caret at the first value inside the request's body (after `{` and the line break), if it has a body. */
internal fun tryMoveCaretInsideRequestBody(request: HttpRequest, editor: Editor) {
  val body = request.requestBody ?: return
  val text = body.text
  // Finds the first `{` or `[`; with neither, the caret goes to the start of the body.
  val open = text.indexOfFirst { it == '{' || it == '[' }
  // Example: body `{\n  "id": 1}` puts the caret on the quote, at offset 4; `{` followed only by
  // whitespace puts it right after `{`.
  val inside = if (open < 0) 0 else (open + 1 until text.length).firstOrNull { !text[it].isWhitespace() } ?: (open + 1)
  editor.caretModel.moveToOffset(body.startOffset + inside)
}
