// Stand-in for the host IDE's cancellation checks: only the members this code calls. A cancelled coroutine throws
// at the check.
@file:JvmName("CancellationKt")
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.coroutineContext

object Cancellation {
  /**
   * Never throws here; the platform throws on a cancelled job.
   */
  @JvmStatic
  fun checkCancelled() {}
}

class ProcessCanceledException : RuntimeException()

suspend fun checkCanceled() {
  coroutineContext.ensureActive()
}

/** Runs blocking [action] in this coroutine; the host's progress indicator bridge has nothing to add here. */
suspend fun <T> coroutineToIndicator(action: () -> T): T = action()

/** Runs blocking [action] in this coroutine. */
fun <T> blockingContext(action: () -> T): T = action()

fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
