/*
 * Opens the Postman conversion dialog for a dropped file when exactly one file is dropped and its
 * name passes isPostmanCollectionFileName, returning false for every other drop.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.FileDropEvent
import com.intellij.openapi.editor.FileDropHandler
import com.intellij.openapi.vfs.VfsUtil

internal class PostmanCollectionFileDropHandler : FileDropHandler {
  override suspend fun handleDrop(e: FileDropEvent): Boolean {
    if (e.files.size != 1) return false
    val ioFile = e.files.first()
    val name = ioFile.name
    if (!isPostmanCollectionFileName(name)) return false

    // Refreshes to find files not yet in the VFS.
    val file = VfsUtil.findFileByIoFile(ioFile, true) ?: return false
    readAction {
      e.project.service<ShowPostmanConversionDialogService>().show(file)
    }
    return true
  }
}
