package com.intellij.httpClient.http.request.index

import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.indexing.FileBasedIndex

/** Accepts the files of the HTTP request file type (`.http`, `.rest`). */
class HttpRequestFilesInputFilter : FileBasedIndex.InputFilter {
  /**
   * Decided by the file type registered for the name alone, so the file's content is never read.
   */
  override fun acceptInput(file: VirtualFile): Boolean =
    FileTypeManager.getInstance().getFileTypeByFileName(file.name) == HttpRequestFileType.INSTANCE
}
