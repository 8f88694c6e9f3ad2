/*
 * Tracks one background formatting job per response file. formatFile launches a coroutine in the
 * HTTP client scope that formats the content, hands the resulting PSI file to the consumer and
 * then removes the file's map entry. finishFormatting cancels a job that is still tracked, and
 * getFileFormattingJob lets callers inspect or await it. A concurrent map is used because the
 * coroutine removes its entry while callers read and write the map under locks.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class HttpRequestFormattingFilesHolder(private val project: Project) {
  private val scope: CoroutineScope = HttpClientCoroutinesService.getInstance(project).scope()
  private val filesJobs: ConcurrentHashMap<VirtualFile, Job> = ConcurrentHashMap()

  @RequiresWriteLock(generateAssertion = false)
  fun formatFile(responseFile: VirtualFile, fileType: FileType, content: String, fileConsumer: suspend (PsiFile) -> Unit) {
    // The modality is captured at call time and put into the coroutine context, so work inside the
    // coroutine that depends on modality follows the caller's modality.
    val modalityState = ModalityState.defaultModalityState()
    val job = scope.launch(modalityState.asContextElement()) {
      val formattedFile = getFormattedFile(project, fileType, content)
      fileConsumer.invoke(formattedFile)
      filesJobs.remove(responseFile)
    }
    filesJobs[responseFile] = job
  }

  @RequiresWriteLock(generateAssertion = false)
  fun finishFormatting(file: VirtualFile) {
    // A file with no tracked job, either never started or already finished, is silently ignored.
    val job = filesJobs[file] ?: return
    job.cancel()
  }

  @RequiresReadLock(generateAssertion = false)
  fun getFileFormattingJob(file: VirtualFile): Job? {
    return filesJobs[file]
  }
}
