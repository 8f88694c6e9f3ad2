// Stand-in for the host IDE's file drop extension point: only the members this code calls.
// The host offers files dropped on it to each registered handler (extension "fileDropHandler") until one takes them.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import java.io.File

interface FileDropHandler {
  /** True when the handler took the drop. */
  suspend fun handleDrop(e: FileDropEvent): Boolean
}

class FileDropEvent(val project: Project, val files: Collection<File>)
