/*
 * Opens the given environment JSON file in an editor with focus, for the auth-configuration
 * modification, and returns that editor; the coroutine scope argument is unused.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import kotlinx.coroutines.CoroutineScope

internal class EnvironmentFileModificatorAddAuthConfigEnvEditorClosure(
  private val modificator: EnvironmentFileModificator,
  private val envFile: JsonFile
) : suspend (CoroutineScope) -> Editor {
  override suspend fun invoke(scope: CoroutineScope): Editor {
    // Takes the first editor opened for the file and assumes it is a text editor.
    val fileEditor = FileEditorManager.getInstance(modificator.project).openFile(envFile.virtualFile, true, true).first() as TextEditor
    return fileEditor.editor
  }
}
