package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil

/**
 * Where request files come from.
 */
object HttpRequestFileUtils {
  /**
   * Whether [path] is a file of the request collections that ship with the client, which are trusted like the
   * client itself.
   */
  @JvmStatic
  fun isFileFromCollections(path: String): Boolean =
    HttpRequestCollectionProvider.getCollectionFolder()?.let { FileUtil.isAncestor(it.path, path, true) } ?: false

  /** Whether [path] is a file the client keeps for itself: the request history and its responses. */
  @JvmStatic
  fun isHttpRequestSystemFile(project: Project, path: String): Boolean =
    FileUtil.isAncestor(HttpRequestHistoryManager.getInstance(project).logDirectoryPath, path, true)
}
