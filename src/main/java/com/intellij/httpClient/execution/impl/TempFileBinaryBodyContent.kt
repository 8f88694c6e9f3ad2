/*
 * Holds a downloaded binary response body in a temporary file and can move that file to a chosen
 * destination. The current location is kept in an atomic reference: writeToFile moves the file on
 * a dedicated dispatcher and then records the destination, so getFileWithContent returns wherever
 * the content now lives.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TempFileBinaryBodyContent(
  override val size: Int,
  tempFile: VirtualFile,
  override val downloadingTime: Long
) : CommonClientResponseBody.Binary.Content {
  private val currentFile = AtomicReference(tempFile)

  override suspend fun writeToFile(virtualFile: VirtualFile) {
    // The move happens only if the destination already exists on the local file system. Otherwise
    // the call returns and the content stays in its current file.
    if (!LocalFileSystem.getInstance().exists(virtualFile)) {
      return
    }

    // The source is captured before switching dispatchers, so the move uses the location held at
    // the time of the call.
    val currentFile = currentFile.get()
    withContext(Dispatchers.httpClientTasks + CoroutineName("Move response file to final destination")) {
      Files.move(currentFile.toNioPath(), virtualFile.toNioPath(), StandardCopyOption.REPLACE_EXISTING)
    }
    // After this, a later writeToFile moves the content from this destination rather than from the
    // original temporary file.
    this@TempFileBinaryBodyContent.currentFile.set(virtualFile)
  }

  override fun getFileWithContent(): VirtualFile {
    return currentFile.get()
  }
}
