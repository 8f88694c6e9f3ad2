/*
 * Turns response text into a formatted in-memory PSI file and writes binary response bodies to
 * disk in the background. The suspending formatting path runs under a read action on the HTTP
 * client dispatcher, and the synchronous path runs a reformat processor on the calling thread.
 * Both create a file named after the type's default extension and reformat it inside an
 * update-aware action. Formatter failures go through a helper that logs them but rethrows
 * cancellation.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionController
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun getFormattedFile(project: Project, fileType: FileType, content: String): PsiFile = withContext(Dispatchers.httpClientTasks) {
  readAction {
    // Only the extension in the name matters here: for a type whose default extension is json, the
    // name becomes DUMMY__.json.
    val name = "DUMMY__." + fileType.defaultExtension
    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(
      name,
      fileType,
      content
    )

    handlePossibleFormattingErrors {
      HttpRequestUpdateManager.runUpdateAwareAction(project) {
        // The whole file is reformatted, from its start offset to its end offset.
        CodeStyleManager.getInstance(project).reformatText(psiFile, psiFile.startOffset, psiFile.endOffset)
      }
    }

    // The file is returned even when formatting failed and was logged, so callers then receive the
    // content unformatted.
    psiFile
  }
}

fun getFormattedFileSync(project: Project, fileType: FileType, content: String): PsiFile {
  val name = "DUMMY__." + fileType.defaultExtension
  val psiFile = PsiFileFactory.getInstance(project).createFileFromText(
    name,
    fileType,
    content,
    System.currentTimeMillis(),
    true
  )

  val codeProc = ReformatCodeProcessor(
    psiFile,
    false
  )

  handlePossibleFormattingErrors {
    HttpRequestUpdateManager.runUpdateAwareAction(project) {
      codeProc.runWithoutProgress()
    }
  }

  return psiFile
}

fun scheduleBinaryContentWriting(
  project: Project,
  file: VirtualFile,
  deferredContent: CommonClientResponseBody.Binary.ContentDescriptor,
  logger: Logger,
) {
  HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.httpClientTasks + ModalityState.defaultModalityState().asContextElement()).launch {
    try {
      // Awaiting the deferred content inside the coroutine keeps the caller from blocking; only an
      // IOException is caught and logged as a warning.
      val content = deferredContent.content.await()
      content.writeToFile(file)
    }
    catch (e: IOException) {
      logger.warn("Cannot save history file", e)
    }
  }
}

private inline fun handlePossibleFormattingErrors(action: () -> Unit) {
  try {
    action()
  }
  catch (e: Exception) {
    // Control-flow and cancellation exceptions are rethrown so that cancelling the read action or
    // coroutine still propagates. Any other exception is logged as an error and swallowed.
    if (e is ControlFlowException || e is ProcessCanceledException || e is CancellationException) throw e
    // Errors are logged under the HttpClientExecutionController logger category.
    val logger = logger<HttpClientExecutionController>()
    logger.error(e)
  }
}
