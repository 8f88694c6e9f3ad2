/*
 * A suspend function object that creates a uniquely named file for a response body under the log
 * directory. The work runs inside computeUpdateAwareAction for the receiver's project, with
 * IOException passed as its exception type. The scope argument is not used.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.IOException
import java.nio.file.Path

internal class HttpClientResponseFileManagerCreateResponseFileUniqueFileClosure(
  private val receiver: HttpClientResponseFileManager,
  private val request: CommonClientRequest,
  private val logDirectory: Path,
  private val status: String,
  private val prefix: String,
  private val response: CommonClientResponse
) : suspend (CoroutineScope) -> HttpRequestSaveFileUtil.UniqueResponseFile {
  override suspend fun invoke(scope: CoroutineScope): HttpRequestSaveFileUtil.UniqueResponseFile {
    return HttpRequestUpdateManager.computeUpdateAwareAction(receiver.project, IOException::class.java) {
      // The directory path with a trailing separator is passed next to logDirectory itself, and
      // the callback refreshes the given path in LocalFileSystem so the IDE's virtual file view
      // can find it.
      HttpRequestSaveFileUtil.createUniqueFile(request, logDirectory, status, prefix, response.body, logDirectory.toString() + File.separator) { file ->
        LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)
      }
    }
  }
}
