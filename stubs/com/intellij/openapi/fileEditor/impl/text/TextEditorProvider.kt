// Stand-in for the host IDE's text editor provider: only the members this code calls. Each editor has one text
// editor, made on first request and kept in the editor's user data.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

class TextEditorProvider {
  fun getTextEditor(editor: Editor): TextEditor = editor.getUserData(KEY) ?: synchronized(editor) {
    editor.getUserData(KEY) ?: EditorTextEditor(editor, null).also { editor.putUserData(KEY, it) }
  }

  /** A text editor of [editor] showing [file]. */
  class EditorTextEditor(private val editor: Editor, private val file: VirtualFile?) : TextEditor {
    override fun getEditor(): Editor = editor

    override fun getFile(): VirtualFile? = file

    override fun dispose() {}
  }

  companion object {
    private val KEY = Key.create<TextEditor>("text.editor")
    private val instance = TextEditorProvider()

    @JvmStatic
    fun getInstance(): TextEditorProvider = instance
  }
}
