package com.intellij.httpClient.http.request.run.console

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.EditorTextField

/**
 * The multi-line editor of the streaming input: a message in [language] over the document of [psiFile], with the
 * caret at [initialCaretOffset] once its editor exists.
 */
internal class HttpClientBidiClientMessagesInputCreateMultilineEditorEditorTextFieldClosure(
  private val initialCaretOffset: Int,
  val language: Language,
  val psiFile: PsiFile,
  document: Document?,
  project: Project,
  fileType: FileType?,
) : EditorTextField(document, project, fileType, false, false) {
  /**
   * The caret moves once, on the first call that finds an editor; later calls leave the user's
   * caret alone.
   */
  private var caretPlaced = false

  override fun getEditor(): Editor? = super.getEditor()?.also {
    if (!caretPlaced) {
      caretPlaced = true
      // Clamped so an offset past the end of a shorter document lands at its end.
      it.caretModel.moveToOffset(initialCaretOffset.coerceAtMost(it.document.textLength))
    }
  }
}
