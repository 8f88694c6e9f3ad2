/*
 * Edits a debugger value from the thin client by sending the typed expression text to the value's
 * remote model and passing the outcome to the IDE's callbacks. It also fetches the initial text
 * for the value editor. Both methods start a remote task bound to the lifetime and listen once for
 * its result.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XValueModifier
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

internal class ThinClientValueModifier(private val lifetime: Lifetime, private val value: ThinClientNamedValue) : XValueModifier() {
  override fun setValue(expression: XExpression, callback: XModificationCallback) {
    // adviseOnce runs the handler for a single task result; success, fault and cancellation each
    // lead to exactly one callback.
    value.model.setValue.start(lifetime, expression.expression).result.adviseOnce(lifetime) { result: RdTaskResult<Unit?> ->
      when (result) {
        is RdTaskResult.Success -> {
          callback.valueModified()
        }
        is RdTaskResult.Fault -> {
          callback.errorOccurred(result.error.reasonMessage)
        }
        is RdTaskResult.Cancelled -> {
          callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
        }
      }
    }
  }

  override fun calculateInitialValueEditorText(callback: XInitialValueCallback) {
    value.model.getInitialValueEditorText.start(lifetime, Unit).result.adviseOnce(lifetime) { result ->
      if (result is RdTaskResult.Success) {
        callback.setValue(result.value)
      } else {
        // On a fault or cancellation the editor callback still gets null, so it always receives a
        // value, and the reason is logged.
        callback.setValue(null)
        val errorMessage = when (result) {
            is RdTaskResult.Fault -> result.error.reasonMessage
            else -> "Task was cancelled"
        }
        logger.error("Failed to get initial value for editor text: $errorMessage")
      }
     }
  }

  companion object {
    private val logger = Logger.getInstance(ThinClientValueModifier::class.java)
  }
}
