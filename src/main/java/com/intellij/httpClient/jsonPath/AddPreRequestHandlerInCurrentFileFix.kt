/*
 * Quick fix that defines an unresolved variable through a pre-request handler script in the
 * current HTTP file. It works on the host document: with no handler, it inserts a new script block
 * at the request; with an inline handler script, it appends a set call to that script. After the
 * edit it commits the document and reformats the request, found again through a smart pointer.
 */
package com.intellij.httpClient.jsonPath

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

internal class AddPreRequestHandlerInCurrentFileFix(
  element: PsiElement,
  val varName: String
) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun getFamilyName(): String {
    return RestClientBundle.message("http.client.unresolved.variable.add.to.pre.request.handler.quickfix.text", varName)
  }

  override fun getText(): String {
    return familyName
  }

  override fun isAvailable(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement): Boolean {
    val request = PsiTreeUtil.getParentOfType(startElement, HttpRequest::class.java, false)
    // Returns true when there is no enclosing request, no handler, or a handler without a file
    // path.
    return request?.preRequestHandler?.filePath == null
  }

  override fun invoke(
    project: Project,
    file: PsiFile,
    editor: Editor?,
    startElement: PsiElement,
    endElement: PsiElement
  ) {
    val request = PsiTreeUtil.getParentOfType(startElement, HttpRequest::class.java, false) ?: return
    // The pointer is taken before any text changes, because the edits below can replace the
    // request PSI.
    val pointer = SmartPointerManager.createPointer(request)
    val hostFile = retrieveHostHttpFile(file) ?: return
    val document = hostFile.viewProvider.document ?: return
    // Injected editors are mapped to the top-level editor so caret offsets match the host
    // document.
    val originalEditor = editor?.let { InjectedLanguageEditorUtil.getTopLevelEditor(editor) }

    val handler = request.preRequestHandler
    val handlerScript = handler?.scriptBody

    // A handler with no script body matches neither branch, so only the commit and reformat run.
    if (handler == null) {
      addScript(request, document, originalEditor)
    }
    else if (handlerScript != null) {
      addToScript(handlerScript, document, originalEditor)
    }
    PsiDocumentManager.getInstance(project).commitDocument(document)

    // re-resolve the request through the smart pointer after the commit
    pointer.element?.let { p ->
      CodeStyleManager.getInstance(project).reformat(p)
    }
  }

  private fun addScript(request: HttpRequest, document: Document, editor: Editor?) {
    // After trimIndent the block ends in a newline, which keeps it apart from the request line.
    val script = """
      < {%
          request.variables.set("$varName", "")
      %}
      
    """.trimIndent()
    val startOffset = request.startOffset
    document.insertString(request.textOffset, script)

    // The last quote is the closing one of the empty value, so the caret lands between the two
    // quotes.
    editor?.caretModel?.moveToOffset(startOffset + script.indexOfLast { it == '"' })
  }

  private fun addToScript(handlerScript: HttpScriptBody, document: Document, editor: Editor?) {
    val text = document.charsSequence
    // If the body ends in whitespace, the insert point moves back to just after the last
    // non-whitespace character. For example, a body ending in ")\n  " gets the new call right
    // after ")".
    val offset = if (!text[handlerScript.endOffset - 1].isWhitespace()) {
      handlerScript.endOffset
    } else StringUtil.skipWhitespaceBackward(text, handlerScript.endOffset - 1)
    // Zero means only whitespace comes before this point in the document, so nothing is inserted.
    if (offset == 0) {
      return
    }
    // trimIndent keeps a leading newline, so the call starts on its own line; indentation is left
    // to the reformat in invoke.
    val script = """
      
          request.variables.set("$varName", "")
    """.trimIndent()
    document.insertString(offset, script)

    editor?.caretModel?.moveToOffset(offset + script.indexOfLast { it == '"' })
  }

}
