package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object HttpRequestSaveFileUtil {
  /**
   * No colons in the time part, which some file systems reject in names; one-second precision, so
   * two responses in the same second get -1, -2 suffixes.
   */
  private val FILE_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss")

  /** The name of the response file of a response received at [time] (milliseconds since the epoch), e.g. 2024-05-01T134501. */
  @JvmStatic
  fun convertTimeToFileName(time: Long): String = FILE_NAME_FORMAT.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()))

  /** A created response file and its name as the request text refers to it. */
  class UniqueResponseFile(val file: VirtualFile?, val fileName: String)

  /**
   * Creates an empty file for the response to [request] in [directory], named `prefix.status.extension` (the extension
   * from the body's MIME type), with `-1`, `-2`... after the prefix when the name is taken. The returned name is the
   * path without [dirPrefix].
   */
  @JvmStatic
  fun createUniqueFile(request: CommonClientRequest, directory: Path, status: String, prefix: String, body: CommonClientResponseBody,
                       dirPrefix: String, findFile: (Path) -> VirtualFile?): UniqueResponseFile {
    // Missing parent directories are created first; ones that exist are left as they are.
    Files.createDirectories(directory)
    val path = createUniquePath(directory, prefix, ".$status.${getExtension(body)}")
    // Creating the file claims the name; createFile fails if another writer took the path after
    // the exists check.
    Files.createFile(path)
    // file is null when findFile finds none; dirPrefix is cut from the name only when the path
    // starts with it.
    return UniqueResponseFile(findFile(path), path.toString().removePrefix(dirPrefix))
  }

  /** `name + suffix` in [directory], or `name-1 + suffix`, `name-2 + suffix`... when it exists. */
  @JvmStatic
  fun createUniquePath(directory: Path, name: String, suffix: String): Path {
    var path = directory.resolve(name + suffix)
    var index = 1
    // Example: name 2024-05-01T134501, suffix .200.json taken, then 2024-05-01T134501-1.200.json,
    // -2 and so on are tried.
    while (Files.exists(path)) {
      path = directory.resolve("$name-${index++}$suffix")
    }
    return path
  }

  /** The extension for the body's MIME type: its subtype without parameters or a `+` prefix (`txt` for plain text). */
  private fun getExtension(body: CommonClientResponseBody): String {
    val mimeType = body.fileHint?.mimeType ?: return "txt"
    // Example: application/vnd.api+json; charset=UTF-8 gives json. Slashes are replaced so the
    // extension cannot add a directory.
    return when (val subtype = mimeType.substringAfter('/').substringBefore(';').substringAfterLast('+').trim()) {
      "", "plain" -> "txt"
      "octet-stream" -> "bin"
      "javascript" -> "js"
      else -> subtype.replace('/', '_').replace('\\', '_')
    }
  }
}
