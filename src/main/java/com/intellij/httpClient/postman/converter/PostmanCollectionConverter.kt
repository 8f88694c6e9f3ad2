/*
 * Converts a Postman collection JSON file into .http file text, an optional environment and a set
 * of response files. convertCollection parses the file, walks the item tree depth-first, and
 * builds one HttpClientRequest per leaf item, grouping nested folders by name. During the walk the
 * shared variable builder, auth provider and response builder accumulate environment entries, auth
 * variables and response bodies, which are read only after the walk finishes. Each request is then
 * rendered in order beneath a heading with the collection name.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.postmanMapper
import com.intellij.httpClient.postman.retrieveUrl
import com.intellij.httpClient.postman.toHttpUrl
import com.intellij.httpClient.postman.converter.auth.HttpClientAuth
import com.intellij.httpClient.postman.converter.auth.PostmanAuthProvider
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientRequest
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpPostmanCollectionEnv
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanEvent
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanExec
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRequest
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanRoot
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import io.netty.handler.codec.http.HttpMethod

class PostmanCollectionConverter(private val project: Project, private val file: VirtualFile) {

  private val variableBuilder = PostmanVariablesBuilder()
  private val responseBuilder = HttpResponseBuilder(variableBuilder, getFileName())
  private val authProvider = PostmanAuthProvider()

  /**
   * Strips the Postman suffix and anything after it, else a trailing .json:
   * "api.postman_collection.json" and "api.json" both give "api".
   */
  private fun getFileName() = with(file.name) {
    if (contains(".postman_collection")) substringBefore(".postman_collection")
    else removeSuffix(".json")
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  internal fun convertCollection(): PostmanCollectionConversionResult? {
    // Returns null rather than failing when the file is not recognised as a Postman collection.
    if (!project.isPostmanCollectionFile(file)) return null

    val json = file.toNioPath().toFile().readText()
    val postmanRoot = postmanMapper.readValue(json, PostmanRoot::class.java)
    val requests = arrayListOf<HttpClientRequest>()
    for (item in postmanRoot.item) {
      // Cancellation is checked once per top-level item, not per nested request.
      ProgressManager.checkCanceled()
      buildRequests(postmanRoot, item, requests = requests)
    }
    // Read after the loop because building requests is what fills these collections; an
    // environment is produced only if either has entries.
    val envItems = variableBuilder.envItems
    val authEnv = authProvider.authEnv
    val httpEnv = if (envItems.isNotEmpty() || authEnv.isNotEmpty()) {
      HttpPostmanCollectionEnv(postmanRoot.info.name, envItems, authEnv)
    } else null

    val httpClientResponse = HttpResponses(responseBuilder.responsesFolderName, responseBuilder.responses)
    return PostmanCollectionConversionResult(
      httpFileInfo = HttpClientFileInfo(
        fileName = getFileName(),
        content = requests.convertToHttp(postmanRoot.info.name)
      ),
      httpEnvInfo = httpEnv,
      httpResponses = httpClientResponse
    )
  }

  private fun buildRequests(
    root: PostmanRoot,
    item: PostmanItem,
    requests: MutableList<HttpClientRequest>,
    group: String? = null,
  ) {
    when (item) {
      is PostmanItem.Item -> {
        requests.add(buildByItem(root, item, group))
      }

      is PostmanItem.ItemGroup -> {
        item.item.forEach { innerItem ->
          val groupName = if (group != null) "$group / ${item.name}" else item.name
          buildRequests(root, innerItem, requests, groupName)
        }
      }
    }
  }

  private fun buildByItem(
    root: PostmanRoot,
    item: PostmanItem.Item,
    group: String? = null,
  ): HttpClientRequest {
    // A bare URL string becomes a GET with only the collection-level auth applied and no name,
    // body, scripts or responses.
    return when (val req = item.request) {
      is PostmanRequest.RequestString -> {
        val method = HttpMethod.GET.name()
        val url = req.value.toHttpUrl()
        val auth = root.auth?.let { authProvider.getAuth(it, method, url) }
        val headers = buildList {
          if (auth is HttpClientAuth.HeaderAuth) add(auth.header)
        }
        if (auth is HttpClientAuth.QueryParamAuth) {
          url.addParameter(auth.key, auth.value)
        }

        HttpClientRequest(
          method = HttpMethod.GET.name(),
          httpUrl = url,
          headers = headers,
          group = group,
        )
      }

      is PostmanRequest.RequestObject -> {
        buildRequestFromObject(req, item, root, group)
      }
    }
  }

  private fun buildRequestFromObject(
    request: PostmanRequest.RequestObject,
    item: PostmanItem.Item,
    root: PostmanRoot,
    group: String?,
  ): HttpClientRequest {
    val body = request.body
    val events = item.event

    val preRequestScripts = arrayListOf<HttpScript>()
    if (events != null) {
      preRequestScripts.addAll(getScripts(events, "prerequest"))
    }

    val responseHandler = if (events != null) getScripts(events, "test") else emptyList()
    val method = retrieveMethod(request.method, body)
    val url = retrieveUrl(request.url, variableBuilder)

    // Request-level auth takes precedence over the collection-level auth; with neither, no auth is
    // applied.
    val auth = (request.auth ?: root.auth)?.let { authProvider.getAuth(it, method, url) }

    when (auth) {
      is HttpClientAuth.HeaderAuth -> {
        // Header auth that needs computing contributes its script to the pre-request scripts,
        // after the event scripts.
        auth.header.calculationPreScript?.let { preRequestScripts.add(it) }
      }

      is HttpClientAuth.QueryParamAuth -> {
        url.addParameter(auth.key, auth.value)
      }

      else -> {}
    }

    // The auth header, if any, comes before the request's own headers.
    val headers = buildList {
      if (auth is HttpClientAuth.HeaderAuth) add(auth.header)
      request.header?.let { addAll(retrieveHeaders(it)) }
    }
    // Responses without a body are dropped because the response builder returns null for them.
    val responses = item.response?.mapNotNull { responseBuilder.buildResponse(it) }

    return HttpClientRequest(
      method = method,
      httpUrl = url,
      headers = headers,
      name = item.name,
      group = group,
      preRequestScripts = preRequestScripts,
      body = body?.retrieveBody(),
      responseScripts = responseHandler,
      description = request.description?.let { retrieveDescription(it) },
      responses = responses
    )
  }

  /**
   * Each matching event yields one HttpScript: an exec array keeps its lines as a list, a single
   * string becomes a one-line list, and events without a script or exec are skipped.
   */
  private fun getScripts(events: List<PostmanEvent>, listenType: String) =
    events.filter { it.listen == listenType }
      .mapNotNull { it.script?.exec }
      .map {
        when (it) {
          is PostmanExec.ExecObject -> it.items
          is PostmanExec.ExecString -> listOf(it.value)
        }
      }
      .map { HttpScript(it, isEnvionment = false, isResultHandler = true) }

  private fun List<HttpClientRequest>.convertToHttp(collectionName: String): String {
    val builder = StringBuilder()
    // The collection name heading comes first, so an empty request list yields just this heading.
    builder.append("# $collectionName")
    forEach { request ->
      addRequestView(request, builder)
    }
    return builder.trim().toString()
  }
}
