package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponse
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val LOG = logger<HttpClientResponseFileManager>()

/**
 * Saves response bodies to files: to the file the request names (`>> path`, `>>! path`), or else, for requests that
 * are logged, to a new file beside the history log.
 */
@Service(Service.Level.PROJECT)
class HttpClientResponseFileManager(val project: Project) {
  /** Formatting jobs of the response files written here. */
  internal val filesHolder: HttpRequestFormattingFilesHolder = HttpRequestFormattingFilesHolder(project)

  /**
   * Writes the body of [response]. With `>> path` an existing file is kept and a numbered file is written beside it;
   * `>>! path` overwrites it; a relative path is taken from the project folder. Without an output file, a logged
   * request's body goes to `prefix.status.extension` in the history folder, and the result names it relative to that
   * folder, as the history log refers to it.
   */
  suspend fun createResponseFile(request: CommonClientRequest, response: CommonClientResponse, prefix: String): HttpRequestResponseFileResult {
    // Only an IOException becomes an Error result; other exceptions propagate. Stream and binary
    // bodies are written later, outside this try.
    try {
      val outputFile = request.outputFilePath
      val target: HttpRequestSaveFileUtil.UniqueResponseFile = when {
        // File creation runs on the IO dispatcher, off the caller's thread.
        outputFile != null -> withContext(Dispatchers.IO) { createOutputFile(outputFile) }
        request.isLogResponse -> {
          // The history folder is read under a read action.
          val logDirectory = Path.of(readAction { HttpRequestHistoryManager.getInstance(project).logDirectoryPath })
          // A response without a status, such as a non-HTTP one, is named with status 0.
          val status = ((response as? RestClientResponse)?.statusLine?.statusCode ?: 0).toString()
          // The unique file is created in the history folder on the IO dispatcher.
          withContext(Dispatchers.IO,
                      HttpClientResponseFileManagerCreateResponseFileUniqueFileClosure(this, request, logDirectory, status, prefix, response))
        }
        else -> return HttpRequestResponseFileResult.ExactFile(null)
      }
      // A file the file system cannot find after creation is reported as an IOException, so it
      // becomes an Error result.
      val file = target.file ?: throw IOException("Cannot create response file ${target.fileName}")
      writeBody(file, response.body)
      // For stream and binary bodies, the write may still be running when this result is returned.
      return HttpRequestResponseFileResult.ExactFile(target.fileName)
    }
    catch (e: IOException) {
      LOG.warn("Cannot save response", e)
      return HttpRequestResponseFileResult.Error(e)
    }
  }

  private fun createOutputFile(outputFile: CommonClientRequest.OutputFilePath): HttpRequestSaveFileUtil.UniqueResponseFile {
    // Without a project folder the base is an empty path, so a relative output path resolves
    // against the working directory.
    val base = Path.of(project.basePath ?: "")
    var path = base.resolve(outputFile.path).normalize()
    Files.createDirectories(path.parent)
    // `>>` keeps an existing file: for an existing "out.json" a unique path is made from "out" and
    // ".json".
    if (!outputFile.isForce && Files.exists(path)) {
      val name = path.fileName.toString()
      // A leading dot, or no dot, means no extension: ".env" keeps ".env" whole. "a.tar.gz" splits
      // into "a.tar" and ".gz".
      val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
      path = HttpRequestSaveFileUtil.createUniquePath(path.parent, name.substring(0, dot), name.substring(dot))
    }
    // With `>>!`, an existing file is reused and its content is replaced by the body.
    if (!Files.exists(path)) Files.createFile(path)
    // An absolute request path gives an absolute name. A relative one is named from the project
    // folder: base /p and path "out/r.json" give "out/r.json".
    val fileName = if (Path.of(outputFile.path).isAbsolute) path.toString() else base.relativize(path).toString()
    // The refresh makes the newly created file visible to the virtual file system.
    return HttpRequestSaveFileUtil.UniqueResponseFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path), fileName)
  }

  private suspend fun writeBody(file: VirtualFile, body: CommonClientResponseBody) {
    when (body) {
      is CommonClientResponseBody.Text -> {
        // The raw text is written first, so the file has content even if formatting never
        // completes.
        writeAction { file.setBinaryContent(body.content.toByteArray()) }
        // Without a file type hint the text stays unformatted.
        val fileType = body.fileHint?.fileTypeHint ?: return
        writeAction {
          // When formatting completes, its text replaces the raw content in a further write
          // action.
          filesHolder.formatFile(file, fileType, body.content) { formatted ->
            writeAction { file.setBinaryContent(formatted.text.toByteArray()) }
          }
        }
      }
      // A stream is written once its connection closes, without holding back the response meanwhile.
      is CommonClientResponseBody.TextStream -> HttpClientCoroutinesService.scope(project).launch {
        // Messages are collected until the connection closes. Only content is kept, and a complete
        // message ends with a newline: partial "ab" then complete "c" give "abc\n".
        val text = body.content.takeWhile { it !is CommonClientResponseBody.TextStream.Message.ConnectionClosed }.toList()
          .filterIsInstance<CommonClientResponseBody.TextStream.Message.Content>()
          .joinToString("") { if (it is CommonClientResponseBody.TextStream.Message.Content.Complete) it.value + "\n" else it.value }
        // An empty stream leaves the created file empty.
        if (text.isNotEmpty()) writeAction { file.setBinaryContent(text.toByteArray()) }
      }
      is CommonClientResponseBody.Binary -> scheduleBinaryContentWriting(project, file, body.getContentDescriptor(), LOG)
      is CommonClientResponseBody.Empty -> Unit
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientResponseFileManager = project.service()
  }
}
