package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointType

/**
 * The process' handler of one breakpoint type. Breakpoints reach the back end through the breakpoint host, so the
 * process itself has nothing to register.
 */
class ThinClientBreakpointHandler(type: XBreakpointType<*, *>) :
  XBreakpointHandler<XBreakpoint<*>>(type.javaClass as Class<out XBreakpointType<XBreakpoint<*>, *>>) {
  /**
   * Empty, because breakpoints reach the back end through the breakpoint host, not this handler.
   */
  override fun registerBreakpoint(breakpoint: XBreakpoint<*>) {}

  override fun unregisterBreakpoint(breakpoint: XBreakpoint<*>, temporary: Boolean) {}
}
