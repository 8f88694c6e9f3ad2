package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import java.io.IOException

/**
 * Saves response bodies to files in the history folder of the project, named after the time of the response.
 */
@Service(Service.Level.PROJECT)
class HttpClientResponseFileManager(val project: Project) {
  internal val filesHolder: HttpRequestFormattingFilesHolder = HttpRequestFormattingFilesHolder(project)

  /**
   * Saves the body of [response] as `fileName.<extension of its type>` (with `-1`, `-2`, ... when that name is taken);
   * a response without a body gets no file.
   */
  suspend fun createResponseFile(request: CommonClientRequest, response: CommonClientResponse, fileName: String): HttpRequestResponseFileResult {
    val body = response.body
    if (body is CommonClientResponseBody.Empty || body is CommonClientResponseBody.TextStream) return HttpRequestResponseFileResult.ExactFile(null)
    return try {
      val extension = body.fileHint?.fileTypeHint?.defaultExtension ?: "txt"
      var name = "$fileName.$extension"
      var index = 0
      while (HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(name).toFile().exists()) {
        name = "$fileName-${++index}.$extension"
      }
      val file = HttpRequestHistoryManager.findFile(project, name, true)!!
      when (body) {
        is CommonClientResponseBody.Text -> file.toNioPath().toFile().writeText(body.content)
        is CommonClientResponseBody.Binary -> scheduleBinaryContentWriting(project, file, body.getContentDescriptor(), logger<HttpClientResponseFileManager>())
        else -> Unit
      }
      HttpRequestResponseFileResult.ExactFile(name)
    }
    catch (e: IOException) {
      HttpRequestResponseFileResult.Error(e)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientResponseFileManager = project.getService(HttpClientResponseFileManager::class.java)
  }
}
