package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Http Placeholders Replacer turns all
 * [placeholders][HttpRequestPlaceholderUtil] found in
 * the given [requests] into template variables, so the
 * user can edit them in the editor.
 *
 * The project, file and document are taken from the
 * first request.
 */


class HttpPlaceholdersReplacer(private val requests: Collection<HttpRequest>) { // TODO: check whether the sequence consists of same files, might be inspection from another file?
  val project: Project
  val file: HttpRequestPsiFile
  private val document: Document

  init {
    // An empty collection is rejected here, because the project, file and document all come from
    // the first request.
    require(requests.isNotEmpty())

    project = requests.first().project
    // Throws ClassCastException if the first request is not inside an HttpRequestPsiFile.
    file = requests.first().containingFile as HttpRequestPsiFile
    document = requireNotNull(PsiDocumentManager.getInstance(project).getDocument(file))
  }

  /**
   * Replaces all placeholders of [requests]
   * with template variables in [editor].
   *
   * Each variable gets a constant default value,
   * the placeholder text itself, which
   * can be replaced by the user.
   *
   * @see com.intellij.codeInsight.template.impl.ConstantNode
   */

  suspend fun replace(editor: Editor) {
    // Waits until the document is committed, so the placeholder ranges match the current text.
    val templateBuilder: TemplateBuilderImpl = suspendCoroutine { cont ->
      WriteIntentReadAction.run {
        PsiDocumentManager.getInstance(project).performForCommittedDocument(document, HttpPlaceholdersReplacerReplaceTemplateBuilderClosure1x1x1(cont, this))
      }
    }

    writeIntentReadAction {
      // The index runs across all requests, so variable names VAR0, VAR1 and so on stay unique
      // within the file.
      requests
        .asSequence()
        .flatMap { request -> HttpRequestPlaceholderUtil.findAllPlaceholders(request).asSequence() }
        .forEachIndexed { index, placeholder ->
          templateBuilder.replaceElement(
            file,
            placeholder,
            "VAR$index", ConstantNode(placeholder.subSequence(document.charsSequence).toString()),
            true
          )
        }
    }

    // The template is started in a write command, and the call resumes only once that closure
    // resumes the continuation.
    return suspendCancellableCoroutine { cont ->
      WriteIntentReadAction.run {
        WriteCommandAction.runWriteCommandAction(project, RestClientBundle.message("http.request.placeholder.inspection.message.fix"),
                                                 "Generate.Http.Request", HttpPlaceholdersReplacerReplaceClosure3x1x1(cont, templateBuilder, editor, this))
      }
    }
  }
}
