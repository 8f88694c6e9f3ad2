// Stand-in for the host IDE's panels above an editor: only the members this code calls. The providers are the
// registered `editorNotificationProvider` extensions; each gives, for a file, the panel made for each editor of it.
package com.intellij.ui

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.function.Function
import javax.swing.JComponent

interface EditorNotificationProvider {
  fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>?
}
