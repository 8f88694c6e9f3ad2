package com.intellij.httpClient.http.request.cookies

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path

/**
 * The run's way into the cookie jar while HttpRequestCookiesStorage.java (which edits the jar through its own file
 * language) is not built: the jar file of the history folder, one `domain path name value date` line per cookie.
 */
@Service(Service.Level.PROJECT)
class HttpRequestCookiesStorage(private val project: Project) {
  /** Adds the cookies of the jar to [request]. */
  @Throws(CookieStorageInvalidFileException::class)
  fun saveToRequest(request: RestClientRequest) {
    readCookies().forEach { request.addBiscuit(it) }
  }

  /** Keeps [cookies] in the jar; a cookie with the domain, path and name of a kept one replaces it. */
  @Throws(CookieStorageInvalidFileException::class)
  fun setCookies(cookies: Collection<RestClientRequest.Biscuit>?) {
    if (cookies == null) return
    val kept = readCookies().associateBy { Triple(it.domain, it.path, it.name) }.toMutableMap()
    cookies.forEach { kept[Triple(it.domain, it.path, it.name)] = it }
    val file = HttpRequestHistoryManager.findFile(project, DEFAULT_COOKIE_FILE_NAME, true)!!.toNioPath()
    Files.writeString(file, (listOf(HEADER) + kept.values.map { listOf(it.domain, it.path, it.name, it.value, it.date).joinToString("\t") })
      .joinToString("\n", postfix = "\n"))
  }

  @Throws(CookieStorageInvalidFileException::class)
  fun hasCookies(): Boolean = readCookies().isNotEmpty()

  private fun readCookies(): List<RestClientRequest.Biscuit> {
    val file = HttpRequestHistoryManager.findFile(project, DEFAULT_COOKIE_FILE_NAME, false)?.toNioPath() ?: return emptyList()
    return Files.readAllLines(file).filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
      val fields = line.split("\t")
      if (fields.size != 5) throw CookieStorageInvalidFileException("Malformed cookie: $line")
      RestClientRequest.Biscuit(fields[2], fields[3], fields[0], fields[1], fields[4].toLongOrNull() ?: -1)
    }
  }

  companion object {
    private const val DEFAULT_COOKIE_FILE_NAME = "http-client.cookies"
    private const val HEADER = "# domain\tpath\tname\tvalue\tdate"

    @JvmStatic
    fun getInstance(project: Project): HttpRequestCookiesStorage = project.getService(HttpRequestCookiesStorage::class.java)

    @JvmStatic
    fun getDefaultCookieFilePath(project: Project): Path = HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(DEFAULT_COOKIE_FILE_NAME)
  }
}
