/*
 * Evaluates debugger expressions for one stack frame by sending them as rd tasks through the frame
 * model and converting the replies. Plain strings and XExpression values both go through one
 * private path. That path checks write access, starts the remote task and maps success, fault or
 * cancellation onto the callback. Looking up an expression at an editor offset works the same way
 * but fills a promise instead. The promise gets null when the document has no id, access is
 * missing or the task does not succeed.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.jetbrains.codeWithMe.model.CodeWithMeStackFrameModel
import com.jetbrains.codeWithMe.model.CodeWithMeValueModel
import com.jetbrains.codeWithMe.model.GetExpressionInfoAtOffsetArg
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rdclient.util.idea.toIdeaRange
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class ThinClientDebuggerEvaluator(
  val lifetime: Lifetime,
  val session: XDebugSession,
  private val frameModel: CodeWithMeStackFrameModel,
) : XDebuggerEvaluator() {

  override fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    // Other expressions pass on only their text, so they are re-wrapped in EXPRESSION mode with no
    // language.
    if (expression is ThinExpression) {
      evaluate(expression, callback)
      // The flag is cleared right after the request starts, not when the reply arrives.
      expression.isNew = false
    }
    else {
      evaluate(expression.expression, callback, expressionPosition)
    }
  }

  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    val thinClientXExpression = ThinExpression(expression, null, EvaluationMode.EXPRESSION)
    evaluate(thinClientXExpression, callback)
  }

  private fun evaluate(thinExpression: ThinExpression, callback: XEvaluationCallback) {
    // Without write access the callback gets an error and no request is sent.
    if (!isEvaluationEnabled()) {
      callback.errorOccurred(PlatformSplitBundle.message("debugger.evaluation.no.access"))
      return
    }

    val evaluateResult = frameModel.evaluateExpression.start(lifetime, thinExpression.toCodeWithMeEvaluateArg(session))
    // Replies are handled only while lifetime is alive, and each outcome leads to exactly one
    // callback call.
    evaluateResult.result.advise(lifetime) { result ->
      when (result) {
        is RdTaskResult.Success -> callback.evaluated(ThinClientNamedValue(lifetime, session, result.value as CodeWithMeValueModel))
        is RdTaskResult.Fault -> callback.errorOccurred(result.error.reasonMessage)
        is RdTaskResult.Cancelled -> callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
      }
    }

  }

  override fun getExpressionInfoAtOffsetAsync(project: Project, document: Document, offset: Int, sideEffectsAllowed: Boolean): Promise<ExpressionInfo?> {
    val result = AsyncPromise<ExpressionInfo?>()
    val documentId = document.getDocumentId(project)
    // Returns a promise that already holds null, without contacting the backend.
    if (documentId == null || !isEvaluationEnabled()) {
      result.setResult(null)
      return result
    }
    frameModel.getExpressionInfoAtOffset.start(GetExpressionInfoAtOffsetArg(documentId, offset, sideEffectsAllowed)).result.advise(lifetime) {
      when(it) {
        is RdTaskResult.Success -> {
          // A null range from the backend also resolves to null.
          result.setResult(it.value?.toIdeaRange()?.let(::ExpressionInfo))
        }
        else -> result.setResult(null)
      }
    }
    return result
  }

  /**
   * Evaluation and offset lookup both depend on this one permission.
   */
  private fun isEvaluationEnabled(): Boolean {
    return ThinClientPermissionHost.getInstance().hasWriteAccess()
  }


}
