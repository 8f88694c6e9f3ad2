package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.jetbrains.codeWithMe.model.BreakpointTypeModelBase

/** A back-end breakpoint type that is not a line type (exception breakpoints and the like). */
class ThinClientCustomBreakpointType(model: BreakpointTypeModelBase) :
  XBreakpointType<XBreakpoint<ThinClientBreakpointProperties>, ThinClientBreakpointProperties>(model.id, model.title)
