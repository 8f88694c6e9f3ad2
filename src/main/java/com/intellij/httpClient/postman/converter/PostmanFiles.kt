package com.intellij.httpClient.postman.converter

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

private const val COLLECTION_FILE_SUFFIX = ".postman_collection.json"
private const val ENVIRONMENT_FILE_SUFFIX = ".postman_environment.json"

/**
 * Extensions of the files searched for Postman collections and environments.
 */
internal val extensions: List<String> = listOf("json")

/**
 * Only the full suffix counts: "a.postman_collection.json" is a collection, "a.json" is not.
 */
fun isPostmanCollectionFileName(name: String): Boolean = name.endsWith(COLLECTION_FILE_SUFFIX)

/**
 * A directory is never a collection file, whatever its name.
 */
fun Project.isPostmanCollectionFile(file: VirtualFile): Boolean = !file.isDirectory && isPostmanCollectionFileName(file.name)

fun Project.isPostmanEnvironmentFile(file: VirtualFile): Boolean = !file.isDirectory && file.name.endsWith(ENVIRONMENT_FILE_SUFFIX)

fun Project.isPostmanFile(file: VirtualFile): Boolean = isPostmanCollectionFile(file) || isPostmanEnvironmentFile(file)

/**
 * The path as shown to the user: relative to basePath when the file lies under it.
 */
fun String.toView(basePath: String?): String =
  if (basePath != null && startsWith("$basePath/")) removePrefix("$basePath/") else this

/**
 * "name" becomes the reference "{{name}}".
 */
fun String.toEnvVariable(): String = "{{$this}}"

/**
 * A Postman file offered in the conversion dialog, shown by its view path.
 */
data class PostmanFile(val virtualFile: VirtualFile, val view: String, val project: Project) {
  /**
   * The combo box shows toString, so each entry reads as its view path.
   */
  override fun toString(): String = view
}
