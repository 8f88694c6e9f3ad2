// Stand-in for the host IDE's base of the front end's breakpoint host: only the members this code calls. Once bound,
// it gives each local breakpoint that it does not ignore an id (the id the back end knows it by).
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.jetbrains.codeWithMe.model.CodeWithMeBreakpointsModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.ConcurrentHashMap

abstract class CommonBreakpointHost(val project: Project) : Disposable {
  val serviceLifetime = LifetimeDefinition()
  private val ids = ConcurrentHashMap<XBreakpoint<*>, Int>()
  private var lastId = 0

  abstract val model: CodeWithMeBreakpointsModel

  protected abstract fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>)
  protected abstract fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean
  protected abstract fun findFile(fileId: RdFileId): VirtualFile
  protected abstract fun findFileId(file: VirtualFile): RdFileId?

  fun bindWithModel() {
    XDebuggerManager.getInstance(project).breakpointManager.addBreakpointListener(object : XBreakpointListener<XBreakpoint<*>> {
      override fun breakpointAdded(breakpoint: XBreakpoint<*>) {
        if (doIgnoreBreakpoint(breakpoint)) return
        beforeBreakpointAdd(breakpoint)
        ids[breakpoint] = synchronized(ids) { ++lastId }
      }

      override fun breakpointRemoved(breakpoint: XBreakpoint<*>) {
        ids.remove(breakpoint)
      }
    })
  }

  fun getBreakpointId(breakpoint: XBreakpoint<*>): Int? = ids[breakpoint]

  override fun dispose() {
    serviceLifetime.terminate()
  }
}
