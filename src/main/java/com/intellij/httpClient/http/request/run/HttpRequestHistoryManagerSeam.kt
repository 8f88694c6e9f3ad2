package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

/**
 * The run's way into the request history while HttpRequestHistoryManager.java is not built (it comes with response
 * files, history and cookies): the history folder of the project and its log, newest request first.
 */
@Service(Service.Level.PROJECT)
class HttpRequestHistoryManager(private val project: Project) {
  /** Creates the log, so the consoles can link to it. */
  fun ensureLogFileExists() {
    findFile(project, LOG_FILE_NAME, true)
  }

  /** Puts [request] at the top of the log, with the response file [fileName] it was saved to. */
  fun addToHistory(request: CommonClientRequest, fileName: String?) {
    val method = request.httpMethod ?: return
    val support = RequestExecutionSupport.All.forContext(RequestContext(method, false, request.scheme)) ?: return
    val log = findFile(project, LOG_FILE_NAME, true)!!.toNioPath()
    val text = support.requestConverter.toExternalForm(request, fileName)
    Files.writeString(log, text.trimEnd() + "\n\n###\n\n" + Files.readString(log))
  }

  companion object {
    private const val LOG_FILE_NAME = "http-requests-log.http"

    @JvmStatic
    fun getInstance(project: Project): HttpRequestHistoryManager = project.getService(HttpRequestHistoryManager::class.java)

    /** The history folder: `.idea/httpRequests` in the project folder. */
    @JvmStatic
    fun getDefaultDirectoryPath(project: Project): Path = Path.of(project.basePath!!, ".idea", "httpRequests")

    /** The file [fileName] in the history folder; created (with the folder) when [waitCreation], else null if missing. */
    @JvmStatic
    fun findFile(project: Project, fileName: String, waitCreation: Boolean): VirtualFile? {
      val path = getDefaultDirectoryPath(project).resolve(fileName)
      if (!Files.isRegularFile(path)) {
        if (!waitCreation) return null
        Files.createDirectories(path.parent)
        Files.createFile(path)
      }
      return VirtualFile(path.toFile())
    }
  }
}
