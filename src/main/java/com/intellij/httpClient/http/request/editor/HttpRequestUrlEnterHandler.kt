/*
 * Adds a continuation indent when Enter splits a request target in an HTTP request file.
 * preprocessEnter decides whether the caret is strictly inside the target, sets a flag on the
 * editor and, for a split-line, may move the caret to a nearby separator. postProcessEnter then
 * consumes that flag and inserts the indent. The editor flag is the only state the two calls
 * share, so the indent appears only when preprocessEnter ran first for the same Enter.
 */
package com.intellij.httpClient.http.request.editor

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.actions.SplitLineAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import kotlin.math.abs

/**
 * Handles Enter inside a request URL.
 * On split line the caret is moved next to a nearby '/', '?' or '&' separator.
 * If enter at Url, key for indent delegation set to true and after that in [postProcessEnter], add indent from settings.
 */
class HttpRequestUrlEnterHandler : EnterHandlerDelegateAdapter() {
  override fun preprocessEnter(
    file: PsiFile,
    editor: Editor,
    caretOffset: Ref<Int>,
    caretAdvance: Ref<Int>,
    dataContext: DataContext,
    originalHandler: EditorActionHandler?
  ): EnterHandlerDelegate.Result {
    if (file !is HttpRequestPsiFile) {
      return EnterHandlerDelegate.Result.Continue
    }

    // Commit the document so the PSI tree reflects the current text.
    PsiDocumentManager.getInstance(file.project).commitDocument(editor.document)

    val caret = caretOffset.get()!!
    val target = PsiTreeUtil.findElementOfClassAtOffset(file, caret, HttpRequestTarget::class.java, false)
                 ?: return EnterHandlerDelegate.Result.Continue
    // Enter exactly at the target's end is a plain line break, not a split inside the URL, so no
    // indent is flagged.
    val endOffset = target.textRange.endOffset
    if (endOffset == caret) {
      return EnterHandlerDelegate.Result.Continue
    }

    // postProcessEnter adds the indent only if it finds this flag.
    editor.putUserData(HTTP_CLIENT_INDENT_KEY, true)

    if (DataManager.getInstance().loadFromDataContext(dataContext, SplitLineAction.SPLIT_LINE_KEY) == true) {
      val charSequence = editor.document.charsSequence
      // Walks left to the start of the word under the caret. It keeps that start only if a
      // separator directly precedes it and no whitespace precedes that separator. For example, in
      // "a/bc d" with the caret at 3, the walk stops at 2 and the '/' at 1 qualifies, so the
      // result is 2.
      val previousSeparatorPos =
        (caret downTo 0).asSequence()
          .takeWhile { ind -> charSequence[ind].let { !(it.isWhitespace() || it in separators) } }
          .lastOrNull()?.takeIf {
            it > 0 && charSequence[it - 1] in separators && (it < 2 || !charSequence[it - 2].isWhitespace())
          }
      // A caret on a separator followed by non-whitespace moves just past that separator.
      // Otherwise it moves past the separator right after the word, at the word's last index plus
      // 2, if no whitespace follows that separator.
      val nextSeparatorPos = if (caret < charSequence.lastIndex && charSequence[caret] in separators &&
        !charSequence[caret + 1].isWhitespace()) {
        caret + 1
      } else {
        (caret..charSequence.lastIndex).asSequence()
          .takeWhile { ind -> charSequence[ind].let { !(it.isWhitespace() || it in separators) } }
          .lastOrNull()?.takeIf {
            // check that a separator follows and is not followed by a white space
            it < charSequence.lastIndex && charSequence[it + 1] in separators &&
            (it > charSequence.lastIndex - 2 || !charSequence[it + 2].isWhitespace())
          }?.let { it + 2 }
      }
      // The candidate nearer to the caret wins; with no candidate, Stop ends Enter processing
      // here.
      val newCaretPosition = listOfNotNull(previousSeparatorPos, nextSeparatorPos).minByOrNull { abs(caret - it) }
                             ?: return EnterHandlerDelegate.Result.Stop
      caretOffset.set(newCaretPosition)
    }
    return EnterHandlerDelegate.Result.Default
  }

  override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): EnterHandlerDelegate.Result {
    if (file !is HttpRequestPsiFile) {
      return EnterHandlerDelegate.Result.Continue
    }

    // Was not set.
    if (editor.getUserData(HTTP_CLIENT_INDENT_KEY) != true) {
      return EnterHandlerDelegate.Result.Continue
    }
    editor.putUserData(HTTP_CLIENT_INDENT_KEY, null)

    val charSequence = editor.document.charsSequence
    val caretOffset = editor.caretModel.offset

    // Insert the continuation indent unless the caret already follows a space or tab.
    if (charSequence.isNotEmpty() && caretOffset > 0) {
      // A space or tab before the caret already separates the parts, so nothing is inserted.
      when (charSequence[caretOffset - 1]) {
        ' ', '\t' -> {}
        else -> {
          val indentOptions = CodeStyle.getLanguageSettings(file, HttpRequestLanguage).indentOptions
          // Falls back to 4 spaces when the language settings have no indent options.
          val spacesCount = indentOptions?.CONTINUATION_INDENT_SIZE ?: 4
          editor.document.insertString(caretOffset, " ".repeat(spacesCount))
        }
      }
    }

    return EnterHandlerDelegate.Result.DefaultForceIndent
  }

  companion object {
    private val separators = setOf('/', '?', '&')

    /**
     * postProcessEnter resets this flag to null so a later Enter starts unflagged.
     */
    private val HTTP_CLIENT_INDENT_KEY: Key<Boolean> = Key.create("http.client.indent.after.enter.key")
  }
}
