package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.auth.HttpClientAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.http.request.psi.HttpHeaderField

/**
 * Puts a header of a request file into a request builder. `Authorization: Basic user password` (or Digest) written
 * with a plain name and password becomes the request's credentials, as the request text form writes them; every
 * other header is passed on as written, with its options.
 */
sealed class HttpHeaderFieldPreprocessor {
  abstract fun addHeader(builder: RequestBuilder<*, *>, field: HttpHeaderField, substitutor: HttpRequestVariableSubstitutor)

  private object Plain : HttpHeaderFieldPreprocessor() {
    override fun addHeader(builder: RequestBuilder<*, *>, field: HttpHeaderField, substitutor: HttpRequestVariableSubstitutor) {
      builder.withHeader(field.name, field.getValue(substitutor)) { option -> field.headerFieldValue?.getHeaderFieldOption(option) }
    }
  }

  private object Authorization : HttpHeaderFieldPreprocessor() {
    override fun addHeader(builder: RequestBuilder<*, *>, field: HttpHeaderField, substitutor: HttpRequestVariableSubstitutor) {
      // The value is split after variables are filled in, so variables may supply the name or
      // password. A name or password holding spaces gives more than three parts and goes out as a
      // plain header.
      val parts = field.getValue(substitutor).trim().split(Regex("\\s+"))
      if (parts.size == 3 && (parts[0].equals("Basic", true) || parts[0].equals("Digest", true))) {
        // The scheme is sent capitalized whatever its case in the file, e.g. "bASIC" becomes
        // "Basic".
        builder.withAuthData(HttpClientAuthData(HttpRequestAuthScope(parts[0].lowercase().replaceFirstChar { it.uppercase() }),
                                                HttpRequestAuthCredentials.UsernamePassword(parts[1], parts[2])))
      }
      else {
        // Bearer tokens, other schemes and malformed Basic values are sent as written, options
        // included.
        Plain.addHeader(builder, field, substitutor)
      }
    }
  }

  companion object {
    @JvmStatic
    fun create(name: String): HttpHeaderFieldPreprocessor = if (name.equals("Authorization", true)) Authorization else Plain
  }
}
