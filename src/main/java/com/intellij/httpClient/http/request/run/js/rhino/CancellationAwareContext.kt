package com.intellij.httpClient.http.request.run.js.rhino

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory

/** A Rhino context whose scripts stop when [job] is cancelled: the interpreter checks the job every few thousand instructions. */
class CancellationAwareContext(factory: Factory, val job: Job) : Context(factory) {
  class Factory(private val job: Job) : ContextFactory() {
    override fun makeContext(): Context = CancellationAwareContext(this, job).apply {
      @Suppress("DEPRECATION")
      optimizationLevel = -1
      // Rhino calls the instruction observer only in interpreted mode (level -1). The job is
      // checked every 10,000 instructions.
      instructionObserverThreshold = 10_000
    }

    override fun observeInstructionCount(cx: Context, instructionCount: Int) {
      // The exception unwinds the running script.
      if ((cx as CancellationAwareContext).job.isCancelled) throw CancellationException("The script is cancelled")
    }
  }
}
