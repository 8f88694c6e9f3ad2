/*
 * Evaluates a JsonPath expression against a JSON string, parsing with Jackson-backed JSON and
 * mapping providers, then hands the raw result and the same configuration to the supplied convert
 * function. The path is compiled before the JSON is parsed, so a malformed path fails before the
 * JSON is read.
 */
package com.intellij.httpClient.http.request.run.js

import com.jayway.jsonpath.Configuration
import com.jayway.jsonpath.InvalidJsonException
import com.jayway.jsonpath.JsonPath
import com.jayway.jsonpath.spi.json.JacksonJsonProvider
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider

internal class HttpClientHandlerJsonPathSupport(private val convert: (Any, Configuration) -> Any) {

  fun applyJsonPath(json: String, jsonPath: String): Any {
    val path = JsonPath.compile(jsonPath)
    val configuration = Configuration.defaultConfiguration()
      .jsonProvider(JacksonJsonProvider())
      .mappingProvider(JacksonMappingProvider())

    val file = try {
      JsonPath.parse(json, configuration)
    }
    catch (ij: InvalidJsonException) {
      // parse errors are reported with the message of their cause
      if (ij.cause != ij && (ij.message ?: "").contains("ParseException")) {
        ij.cause?.localizedMessage?.let {
          throw JsonPathException(it)
        }
      }
      throw ij
    }
    val result = file.read<Any>(path)
    return convert(result, configuration)
  }

}
