/*
 * Presents a remote execution stack model as a local XExecutionStack, wrapping each frame model in
 * a ThinClientStackFrame. The top frame is built from the model at construction and replaced when
 * a request starting at index 0 returns frames. computeStackFrames answers from a cache when it is
 * filled, otherwise starts the model's computeFrames task and hands the result to the container;
 * dropStackFrameCache makes the next call fetch again.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.codeWithMe.model.CodeWithMeExecutionStackModel
import com.jetbrains.codeWithMe.model.CodeWithMeStackFrameModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.ComputeFramesArg
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

internal class ThinClientExecutionStack(private val lifetime: Lifetime,
                                        private val session: XDebugSession,
                                        internal val executionStackModel: CodeWithMeExecutionStackModel): XExecutionStack(executionStackModel.displayName) {

  private val myStackFrameCache = mutableListOf<XStackFrame>()
  private var topFrame: ThinClientStackFrame? = executionStackModel.topFrame?.let { ThinClientStackFrame(lifetime, session, it as CodeWithMeStackFrameModel) }

  internal fun dropStackFrameCache() {
    myStackFrameCache.clear()
  }

  override fun getTopFrame(): XStackFrame? {
    return topFrame
  }

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    synchronized(myStackFrameCache) {
      if (myStackFrameCache.isNotEmpty()) {
        // The cache always starts at frame 0, so drop skips earlier frames: a cache of 5 with
        // index 2 yields frames 2 to 4, and an index past the end yields an empty list.
        container.addStackFrames(myStackFrameCache.drop(firstFrameIndex), true)
        return
      }
    }

    executionStackModel.computeFrames.start(lifetime, ComputeFramesArg(firstFrameIndex)).result.advise(lifetime) { result ->
      when (result) {
        is RdTaskResult.Success -> {
          val list = result.value.map { ThinClientStackFrame(lifetime, session, it as CodeWithMeStackFrameModel) }
          if (firstFrameIndex == 0 && list.isNotEmpty()) {
            topFrame = list[0]
          }
          // Only a fetch from index 0 covers the whole stack, so only it refills the cache; a
          // partial list would break the drop offset above.
          if (firstFrameIndex == 0) {
            synchronized(myStackFrameCache) {
              myStackFrameCache.clear()
              myStackFrameCache.addAll(list)
            }
          }
          container.addStackFrames(list, true)
        }
        is RdTaskResult.Fault -> container.errorOccurred(result.error.reasonMessage)
        is RdTaskResult.Cancelled -> container.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
      }
    }
  }
}
