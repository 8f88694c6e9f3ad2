/*
 * Turns Postman example responses into response files under a folder named after the .http file,
 * keeping each distinct body once. buildResponse derives a file name from the response name and
 * status code and stores the trimmed body in a map keyed by that name. It returns the relative
 * path together with the original request URL. The map accumulates across calls and is read
 * through responses once all requests are built.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.HttpUrl
import com.intellij.httpClient.postman.retrieveUrl
import com.intellij.httpClient.postman.toHttpUrl
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpResponse
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpResponseContent
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse
import com.intellij.util.PathUtil
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class HttpResponseBuilder(
  private val variablesBuilder: PostmanVariablesBuilder,
  httpFileName: String,
) {

  /**
   * Keyed by final file name; a later response with the same name and the same body replaces the
   * entry with identical content, so duplicates collapse to one file.
   */
  private val httpResponses = mutableMapOf<String, HttpResponseContent>()
  private val responseNameFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss")
  private val postmanUniqueNameGenerator = PostmanUniqueNameGenerator()

  val responses: List<HttpResponseContent> get() = httpResponses.values.toList()
  val responsesFolderName = "${httpFileName}_responses"

  fun buildResponse(response: PostmanResponse): HttpResponse? {
    // Responses without a body produce no file and no HttpResponse.
    val bodyToCompare = response.body?.trim() ?: return null
    val responseName = response.name ?: responseNameFormatter.format(LocalDateTime.now())
    val statusCode = response.code ?: 200
    // E.g. name "Get User." with code 404 gives base "get_user" and initial name "get_user.404".
    val baseName = responseName.trim().replace(" ", "_").removeSuffix(".").lowercase()
    val extWithoutDot = getExtension(response)
    val initFileName = "$baseName.$statusCode"
    val fileName = generateFileName(initFileName, extWithoutDot)

    val responseWithSameName = httpResponses[fileName] != null
    // Only a name clash with a different body needs a new name, taken from the generator's unique
    // name for the status-qualified base.
    val responseNames = if (responseWithSameName && httpResponses[fileName]!!.content != bodyToCompare) {
      val uniqueFullName = postmanUniqueNameGenerator.generateUniqueName(initFileName, false)
      generateFileName(uniqueFullName, extWithoutDot)
    } else fileName

    httpResponses[responseNames] = HttpResponseContent(responseNames, bodyToCompare)
    return HttpResponse("$responsesFolderName/$responseNames", getOriginalUrl(response))
  }

  private fun generateFileName(name: String, extension: String?): String {
    val makedFileName = PathUtil.makeFileName(name, extension)
    return PathUtil.suggestFileName(makedFileName, true, false)
  }

  private fun getOriginalUrl(response: PostmanResponse): HttpUrl {
    val originalRequest = response.originalRequest ?: return HttpUrl.emptyUrl
    return when (originalRequest) {
      is PostmanRequest.RequestString -> originalRequest.value.toHttpUrl()
      is PostmanRequest.RequestObject -> retrieveUrl(originalRequest.url, variablesBuilder)
    }
  }
}
