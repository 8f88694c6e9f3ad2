/*
 * Implements a debugger source position backed by a protocol source-position model. The factory
 * resolves the model's file id to a virtual file through the thin-client file manager and keeps
 * the line and offset exactly as given.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.jetbrains.codeWithMe.model.CodeWithMeSourcePositionModel
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager

internal class ThinClientSourcePosition private constructor(
  private val line: Int,
  private val offset: Int,
  private val file: VirtualFile,
) : XSourcePosition {

  override fun getFile(): VirtualFile {
    return file
  }

  override fun getLine(): Int {
    return line
  }

  override fun getOffset(): Int {
    return offset
  }

  override fun createNavigatable(project: Project): Navigatable {
    return XDebuggerUtilImpl.createNavigatable(project, this)
  }

  companion object {
    fun create(model: CodeWithMeSourcePositionModel): ThinClientSourcePosition? {
      // Returns null when the file id cannot be resolved, so every caller must handle a missing
      // position.
      val vFile = ThinClientVirtualFileManager.getInstance().getVirtualFile(model.fileId) ?: return null
      return ThinClientSourcePosition(model.line, model.offset, vFile)
    }
  }
}
