package com.intellij.httpClient.actions

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

/**
 * More files for the examples collection popup (extension point `com.intellij.httpClient.openCollectionExternalProvider`),
 * by the name they are listed under.
 */
interface HttpRequestOpenCollectionExternalProvider {
  /**
   * Keys are the labels shown in the popup; a map holds one file per label.
   */
  fun provideCollectionFiles(): Map<String, VirtualFile>

  companion object {
    private val EP_NAME = ExtensionPointName<HttpRequestOpenCollectionExternalProvider>("com.intellij.httpClient.openCollectionExternalProvider")

    @JvmStatic
    fun getProviders(): List<HttpRequestOpenCollectionExternalProvider> = EP_NAME.extensionList
  }
}
