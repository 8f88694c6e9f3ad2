package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.jetbrains.thinclient.fs.ThinClientVirtualFile

/**
 * The line breakpoint placed on any line of a back-end file until the back end says which of its types fit there;
 * the breakpoint host then puts a breakpoint of that type instead.
 */
class TemporaryLineBreakpointType : XLineBreakpointType<ThinClientBreakpointProperties>("thin-client-temporary-line", "Line breakpoint") {
  /**
   * Empty properties, since this breakpoint is replaced once the back end names a fitting type.
   */
  override fun createBreakpointProperties(file: VirtualFile, line: Int): ThinClientBreakpointProperties = ThinClientBreakpointProperties()

  /**
   * Allowed on any line of a back-end file. Local files never get one.
   */
  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean = file is ThinClientVirtualFile
}
