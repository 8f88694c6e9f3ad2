// Stand-in for the host IDE's editor notification providers: only the members this code calls. The host asks each
// `editorNotificationProvider` extension of META-INF/plugin.xml for a panel when a file is opened.
package com.intellij.ui

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Function
import javax.swing.JComponent

interface EditorNotificationProvider {
  fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<EditorNotificationProvider> = ExtensionPointName("com.intellij.editorNotificationProvider")
  }
}
