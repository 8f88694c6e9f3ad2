/*
 * Turns a Postman URL into an HttpUrl, whether the URL is a raw string or a structured object.
 * Structured URLs are rebuilt from protocol, auth, host, port and path. Path variables are swapped
 * for environment-variable references registered through the optional builder. Query entries are
 * copied over as parameters.
 */
package com.intellij.httpClient.postman

import com.intellij.httpClient.postman.converter.PostmanVariablesBuilder
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHost
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPath
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanPathItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanQuery
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanUrl
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable
import com.intellij.httpClient.postman.converter.toEnvVariable

private const val URL_PARAMETERS_SEPARATOR = "?"

/**
 * Splits at the first '?', so "h/p?a=1" gives path "h/p" and parameter a=1; a null string gives an
 * empty URL.
 */
fun String?.toHttpUrl() = this?.let {
  if (contains(URL_PARAMETERS_SEPARATOR)) {
    HttpUrl(substringBefore(URL_PARAMETERS_SEPARATOR))
      .apply { addParameters(substringAfter(URL_PARAMETERS_SEPARATOR)) }
  }
  else HttpUrl(this)
} ?: HttpUrl.emptyUrl

internal fun retrieveUrl(url: PostmanUrl?, variablesBuilder: PostmanVariablesBuilder? = null): HttpUrl {
  if (url is PostmanUrl.UrlString) return url.value.toHttpUrl()
  if (url is PostmanUrl.UrlObject) {
    // With no host, the raw string is parsed instead; a null raw string gives an empty URL.
    val host = url.host ?: return url.raw.toHttpUrl()
    val hostString = when (host) {
      is PostmanHost.HostString -> host.value
      is PostmanHost.HostObject -> host.items.joinToString(".")
    }
    val path = url.path?.retrievePath()

    val pathWithoutParams = buildString {
      url.protocol?.let { append("$it://") }
      // The password is added only when present, so user "u" with password "p" gives "u:p@".
      url.auth?.apply { append("${if (password != null) "$user:$password" else user}@") }
      append(hostString)
      url.port?.let { append(":$it") }
      path?.let {
        val variables = url.variable
        // Variables are replaced only when both the variable list and a builder are given.
        var newPath = if (variables != null && variablesBuilder != null)
          it.replacePostmanVariables(variables, variablesBuilder)
        else it
        // Ensures a '/' separates the host from the path.
        append(if (!newPath.startsWith("/")) "/${newPath}" else newPath)
      }
    }
    val queryParams: List<PostmanQuery>? = url.query
    return HttpUrl(pathWithoutParams).apply {
      queryParams?.forEach {
        // A missing key becomes an empty-string key.
        addParameter(it.key.orEmpty(), it.value)
      }
    }
  }
  // A null url ends here and gives an empty URL.
  return HttpUrl.emptyUrl
}

// Replaces ":name" path variables with references to the corresponding environment variables
private fun String.replacePostmanVariables(variables: List<PostmanVariable>, variablesBuilder: PostmanVariablesBuilder) =
  variables.fold(this) { urlWithReplaceVariable, variable ->
    val variableName = variable.key
    // If the builder returns null, the placeholder is left as it is; otherwise every ":key"
    // occurrence is replaced.
    variablesBuilder.add(variable)?.let {
      val httpEnvVariableName = it.toEnvVariable()
      urlWithReplaceVariable.replace(":${variableName}", httpEnvVariableName)
    } ?: urlWithReplaceVariable
  }

/**
 * Object segments are joined with '/', and segments without a value become empty segments.
 */
private fun PostmanPath.retrievePath() =
  when (this) {
    is PostmanPath.PathString -> value
    is PostmanPath.PathObject -> items.joinToString(separator = "/") {
      when (it) {
        is PostmanPathItem.PathItemString -> it.value
        is PostmanPathItem.PathItemObject -> it.value.orEmpty()
      }
    }
  }
