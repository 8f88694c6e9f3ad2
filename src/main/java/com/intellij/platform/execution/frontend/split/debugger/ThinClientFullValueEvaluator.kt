/*
 * Adapts a protocol-side full-value evaluator to the debugger's XFullValueEvaluator. Starting
 * evaluation fires the remote call under the owner's lifetime and routes the reply or the failure
 * to the callback, while the link text and popup flag are read straight from the model.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.jetbrains.codeWithMe.model.FullValueEvaluator
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

internal class ThinClientFullValueEvaluator(
  private val fullValueEvaluator: FullValueEvaluator,
  private val owner: ThinClientNamedValue,
) : XFullValueEvaluator() {
  override fun startEvaluation(callback: XFullValueEvaluationCallback) {
    // The remote call is bound to owner.lifetime, and its reply is turned into a promise so that
    // success and error handlers can be chained on it.
    fullValueEvaluator.startEvaluation.start(owner.lifetime, Unit).toAsyncPromise().then { evalResult ->
      val result = evalResult.result
      if (result != null) {
        callback.evaluated(result)
      }
      else {
        val errorMessage = evalResult.errorMessage
        if (errorMessage != null) {
          callback.errorOccurred(errorMessage)
        }
        else {
          // Reached when the reply carries neither a result nor an error message.
          callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.dialog.message.unexpected.fullvaluestartevalcallresult.value"))
        }
      }
    }.onError { error ->
      callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.dialog.message.error.on.fullvalueevaluator.evaluation", error.message ?: ""))
    }
  }

  override fun getLinkText(): String {
    return fullValueEvaluator.name
  }

  override fun isShowValuePopup(): Boolean {
    return fullValueEvaluator.isShowValuePopup
  }
}
