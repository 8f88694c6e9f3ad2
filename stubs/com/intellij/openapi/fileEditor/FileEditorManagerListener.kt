// Stand-in for the host IDE's editor manager listener and event: only the members this code calls.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

interface FileEditorManagerListener {
  fun selectionChanged(event: FileEditorManagerEvent) {}

  companion object {
    @JvmField
    val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic("file editor events", FileEditorManagerListener::class.java)
  }
}

class FileEditorManagerEvent(val newFile: VirtualFile?, val newEditor: FileEditor?)
