// Stand-in for the host IDE's debugger implementation (run to cursor: the inlay is shown at the line the session stopped at): only the members this code calls.
package com.intellij.xdebugger.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager

open class DefaultRunToCursorService(val project: Project) {
  private fun position() = XDebuggerManager.getInstance(project).getDebugSessions().firstOrNull { it.isSuspended }?.currentPosition

  open fun shouldShowInlay(): Boolean = position() != null

  open fun isAtExecution(file: VirtualFile, line: Int): Boolean = position()?.let { it.file == file && it.line == line } == true

  open suspend fun canRunToCursor(editor: Editor, lineNumber: Int): Boolean = position() != null
}
