package com.intellij.httpClient.http.request

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/**
 * The examples collection: request files that ship with the client in its resources (`/http-client-collection`),
 * or in the folder that the system property `http.client.collection.path` names.
 */
object HttpRequestCollectionProvider {
  private const val RESOURCE_FOLDER = "/http-client-collection"

  /** The collection's folder, or null when it is not a folder on disk. */
  @JvmStatic
  fun getCollectionFolder(): VirtualFile? {
    // The system property wins over the resources. Resources packed in a jar have a non-file URL
    // protocol and give no folder.
    val path = System.getProperty("http.client.collection.path")?.let { Path.of(it) }
               ?: HttpRequestCollectionProvider::class.java.getResource(RESOURCE_FOLDER)?.takeIf { it.protocol == "file" }?.let { Path.of(it.toURI()) }
               ?: return null
    // Null as well when the path does not exist or is not a directory.
    return LocalFileSystem.getInstance().findFileByNioFile(path)?.takeIf { it.isDirectory }
  }
}
