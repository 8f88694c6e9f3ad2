package com.intellij.httpClient.http.request

/**
 * Where request files come from.
 */
object HttpRequestFileUtils {
  /**
   * Whether [path] is a file of the request collections that ship with the client, which are trusted like the
   * client itself. No collections ship with this client.
   */
  @JvmStatic
  fun isFileFromCollections(path: String): Boolean = false
}
