package com.intellij.httpClient.actions.generation

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.MessageBusConnection

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

/**
 * This is used to await the selection of a file.
 * As soon as the editor of [file] is selected,
 * it's sent as a parameter to the given
 * continuation [cont]. Then, this
 * listener's connection is closed.
 */


class DefaultHttpRequestGenerationStrategyLoadEditorClosure2x3(private val file: VirtualFile,
                                 private val cont: CancellableContinuation<FileEditor?>,
                                 private val connection: MessageBusConnection): FileEditorManagerListener {
  /**
   * Other selection changes are ignored, so the continuation is resumed only once, for the awaited
   * file.
   */
  override fun selectionChanged(event: FileEditorManagerEvent) {
    if (event.newFile == file) {

      // Resuming before disconnecting hands over the editor first; the editor may be null if the
      // file is selected without one.
      cont.resume(event.newEditor)
      connection.disconnect()
    }
  }
}
