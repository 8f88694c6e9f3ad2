package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/** Properties of a back-end breakpoint: the back end keeps them, so there is no local state to save. */
class ThinClientBreakpointProperties : XBreakpointProperties<Unit?>() {
  /**
   * Null state means nothing is written to local settings, so loadState has nothing to restore.
   */
  override fun getState(): Unit? = null

  override fun loadState(state: Unit?) {}
}
