/*
 * Accumulates Postman variables into envItems, storing each under the name that
 * PostmanUniqueNameGenerator returns for its key.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.postman.converter.dto.httpClient.HttpEnvItem
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanVariable

internal class PostmanVariablesBuilder {
  val envItems: MutableList<HttpEnvItem> = mutableListOf()
  private val uniqueNameGenerator = PostmanUniqueNameGenerator()

  fun add(variable: PostmanVariable): String? {
    // Variables without a key are skipped and return null; a missing value becomes an empty
    // string.
    val key = variable.key ?: return null
    val uniqueName = uniqueNameGenerator.generateUniqueName(key)
    val value = variable.value ?: ""
    envItems.add(HttpEnvItem(uniqueName, value))
    return uniqueName
  }
}
