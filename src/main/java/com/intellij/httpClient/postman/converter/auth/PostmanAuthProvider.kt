package com.intellij.httpClient.postman.converter.auth

import com.intellij.httpClient.postman.HttpUrl
import com.intellij.httpClient.postman.converter.PostmanUniqueNameGenerator
import com.intellij.httpClient.postman.converter.auth.digest.getDigestAuth
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuth
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthAttribute
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanAuthType
import com.intellij.httpClient.postman.converter.toEnvVariable

private const val AUTHORIZATION = "Authorization"

fun generateAuthHeader(value: String, script: HttpScript? = null): HttpClientHeader =
  HttpClientHeader(AUTHORIZATION, value, false, script)

/**
 * Turns a collection's or request's auth into the request's auth. Secrets (passwords, tokens, API keys) are not
 * written into the .http file: they go to [authEnv] and the request refers to them as {{name}}. One provider serves one
 * collection, so equal values share one variable.
 */
internal class PostmanAuthProvider {
  val authEnv: MutableList<HttpEnvItem> = mutableListOf()
  private val nameGenerator = PostmanUniqueNameGenerator()
  // Keyed by variable name and secret value, so the same secret under the same name reuses one
  // variable.
  private val variableNames = mutableMapOf<Pair<String, String>, String>()

  /**
   * Null for no auth and for schemes this converter does not handle.
   */
  fun getAuth(auth: PostmanAuth, method: String, url: HttpUrl): HttpClientAuth? = when (auth.type) {
    PostmanAuthType.BASIC -> auth.basic.orEmpty().let {
      // Example: username "u" and a password from the collection give "Basic u {{password}}".
      HttpClientAuth.HeaderAuth(generateAuthHeader("Basic ${it.valueOf("username")} ${it.secret("password")}"))
    }
    PostmanAuthType.BEARER -> HttpClientAuth.HeaderAuth(generateAuthHeader("Bearer ${auth.bearer.orEmpty().secret("token")}"))
    PostmanAuthType.APIKEY -> auth.apikey.orEmpty().let {
      // Postman sends the key in a header unless "in" says "query".
      val key = it.find { attribute -> attribute.key == "key" }?.value as? String ?: "key"
      val value = it.secret("value", key)
      if (it.find { attribute -> attribute.key == "in" }?.value == "query") HttpClientAuth.QueryParamAuth(key, value)
      else HttpClientAuth.HeaderAuth(HttpClientHeader(key, value))
    }
    // Digest is built from the method and URL, because the response hash covers both.
    PostmanAuthType.DIGEST -> getDigestAuth(auth.digest.orEmpty(), method, url)
    else -> null
  }

  /**
   * A missing attribute becomes a reference to a variable of its name.
   */
  private fun List<PostmanAuthAttribute>.valueOf(key: String): String =
    find { it.key == key }?.value?.toString() ?: key.toEnvVariable()

  /**
   * A secret given in the collection moves to [authEnv] as the variable [name]; one that already refers to a variable
   * stays as it is.
   */
  private fun List<PostmanAuthAttribute>.secret(key: String, name: String = key): String {
    val value = find { it.key == key }?.value?.toString() ?: return name.toEnvVariable()
    // A value containing "{{" already refers to a variable, so it stays in the file.
    if (value.contains("{{")) return value
    // Example: tokens "t1" then "t2" become {{token}} and {{token_1}}, and "t1" again reuses
    // {{token}}.
    return variableNames.getOrPut(name to value) {
      nameGenerator.generateUniqueName(name).also { authEnv.add(HttpEnvItem(it, value)) }
    }.toEnvVariable()
  }
}
