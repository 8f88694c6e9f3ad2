/*
 * Run-to-cursor service that, when the Lux debugger is on, answers from the light suspend context
 * in the backend debugger model, and otherwise defers to the default service. The inlay shows
 * whenever such a context exists, and a line counts as executing only in a protocol file whose id
 * and line match the context.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.impl.DefaultRunToCursorService
import com.jetbrains.codeWithMe.model.LightSuspendContextModel
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rdclient.services.IdeBackend

internal class ThinClientLuxRunToCursorState(project: Project) : DefaultRunToCursorService(project) {
  /**
   * A getter, so the flag is read on each call rather than once at construction.
   */
  private val isLuxDebugger get() = ThinClientDebuggerHost.useLuxDebugger()

  override fun shouldShowInlay(): Boolean {
    return if (isLuxDebugger) getContext(project) != null else super.shouldShowInlay()
  }

  override fun isAtExecution(file: VirtualFile, line: Int): Boolean {
    if (!isLuxDebugger) return super.isAtExecution(file, line)

    if (file !is IProtocolVirtualFile) return false

    val model = getContext(project) ?: return false

    if (file.fileId != model.currentFile) return false

    val currentLine = model.currentLine ?: return false

    return line == currentLine
  }

  /**
   * Returns true in both modes, with no check of editor or line.
   */
  override suspend fun canRunToCursor(editor: Editor, lineNumber: Int): Boolean {
    return true
  }

  private fun getContext(project: Project): LightSuspendContextModel? =
    IdeBackend.getInstance(project).solution.codeWithMeDebuggerModel.lightSuspendContext.value
}
