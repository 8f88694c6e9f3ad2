/*
 * Admits a file to the environment index only when its exact name is one of the public or private
 * environment file names.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.FileBasedIndex

/**
 * Accepts environment files, public and private, for the environment index.
 */
object HttpRequestEnvironmentInputFilter : FileBasedIndex.InputFilter {
  /**
   * The same lists as HttpRequestEnvironmentFileNames, exposed again here as static fields.
   */
  @JvmField
  val ENV_FILE_NAMES: List<String> = HttpRequestEnvironmentFileNames.ENV_FILE_NAMES

  @JvmField
  val ENV_PRIVATE_FILE_NAMES: List<String> = HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES

  override fun acceptInput(file: VirtualFile): Boolean = file.name in ENV_FILE_NAMES || file.name in ENV_PRIVATE_FILE_NAMES
}
