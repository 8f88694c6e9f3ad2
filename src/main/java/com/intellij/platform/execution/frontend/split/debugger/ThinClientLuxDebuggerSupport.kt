/*
 * Debugger support that overrides only quick evaluation, returning the same bridge handler on
 * every call for each support instance.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.impl.DebuggerSupport
import com.intellij.xdebugger.impl.evaluate.quick.common.QuickEvaluateHandler

internal class ThinClientLuxDebuggerSupport : DebuggerSupport() {
  private val quickEvaluateHandler = RemotePluginsQuickEvaluateHandlerBridge()
  override fun getQuickEvaluateHandler(): QuickEvaluateHandler = quickEvaluateHandler
}
