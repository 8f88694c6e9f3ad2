/*
 * Schedules the basic completion popup while the user types a letter or a double quote inside a
 * JSON body that is injected into an HTTP request message. checkAutoPopup first filters the typed
 * character. It then hands AutoPopupController a condition that is checked against a PsiFile when
 * the popup is due. That file must be a JSON file whose name has an HttpRequestFileType extension
 * and whose injection host is an HttpMessageBody. The nearest non-whitespace token before the
 * typed character must also be in expectedTokensToShowCompletionPopupAfter.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.json.psi.JsonFile
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import kotlin.math.max

class HttpRequestBodyAutoPopupHandler : TypedHandlerDelegate() {
  override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
    // Any other character skips scheduling, and typing is never blocked because CONTINUE is
    // returned on both paths.
    if (!isCharOrQuoteTyped(charTyped)) return Result.CONTINUE

    // The condition tests the lambda's own file argument, not the file parameter of
    // checkAutoPopup, and it reads the editor state when the controller evaluates it.
    AutoPopupController.getInstance(project).scheduleAutoPopup(editor, CompletionType.BASIC) {
      isHttpRequestBody(it, project) && isAfterPropertyOrInTheBeginningOfBody(editor)
    }

    return Result.CONTINUE
  }

  private fun isHttpRequestBody(file: PsiFile, project: Project): Boolean {
    if (file !is JsonFile) return false

    // The JSON file's name must end in one of the extensions HttpRequestFileType lists, or the
    // check stops before the injection lookup.
    val isGqlFile = HttpRequestFileType.getExtensions().contains(FileUtilRt.getExtension(file.getName()))
    if (!isGqlFile) return false

    // Only an injected fragment whose host is an HttpMessageBody passes; any other host, or none,
    // returns false.
    val injectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(file)

    return injectionHost is HttpMessageBody
  }

  private fun isCharOrQuoteTyped(charTyped: Char) = charTyped == '"' || Character.isLetter(charTyped)

  private fun isAfterPropertyOrInTheBeginningOfBody(editor: Editor): Boolean {
    // Starts at the character just typed, one before the caret, clamped to 0 so a caret at offset
    // 0 still gives a valid iterator position.
    val typeOffset = max(editor.caretModel.offset - 1, 0)
    val iterator = editor.highlighter.createIterator(typeOffset)

    var currentToken = iterator.tokenType
    // Retreats at least once, so the typed token itself is never tested, then keeps stepping back
    // over whitespace tokens. For example, in `{  a` the letter's token and the spaces are skipped
    // and the token of `{` is tested.
    while (true) {
      iterator.retreat()
      currentToken = iterator.tokenType

      if (currentToken != TokenType.WHITE_SPACE) break
    }

    return currentToken in expectedTokensToShowCompletionPopupAfter
  }
}
