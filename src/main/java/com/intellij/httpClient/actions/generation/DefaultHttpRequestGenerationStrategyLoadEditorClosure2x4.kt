package com.intellij.httpClient.actions.generation

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.VirtualFile

/**
 * The task which opens the file
 * with requests and focuses its editor.
 */


internal class DefaultHttpRequestGenerationStrategyLoadEditorClosure2x4(private val fileEditorManager: FileEditorManager,
                           private val file: VirtualFile): Runnable {
  /**
   * Passing true twice opens the file focused and searches for an already open editor, so no extra
   * tab is created.
   */
  override fun run() {
    fileEditorManager.openFile(file, true, true)
  }
}
