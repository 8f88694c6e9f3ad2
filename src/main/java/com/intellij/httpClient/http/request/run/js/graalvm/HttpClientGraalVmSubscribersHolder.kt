/*
 * Runs script-supplied callbacks over a streamed response body, each in its own async coroutine
 * started in the given scope. subscribeLines hands the callback one line of text at a time, and
 * subscribeMessages hands it each message together with clientMessagesStream. Both pass through
 * subscribe, which ignores a callback that cannot be executed, gives the coroutine a numbered name
 * and records its Deferred. Afterwards, waitForSubscribers or cancelAll goes through every
 * recorded job in subscription order.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.run.transformToLines
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import org.graalvm.polyglot.Value

class HttpClientGraalVmSubscribersHolder(
  val content: Flow<CommonClientResponseBody.TextStream.Message>,
  val coroutineScope: CoroutineScope,
  val clientMessagesStream: CommonClientResponseBody.TextStream.ClientMessagesStream?,
) {

  /**
   * Grows with each accepted subscription and is never cleared here.
   */
  private val jobs: MutableList<Deferred<*>> = mutableListOf()

  fun subscribeLines(function: Any?, onFinishFunction: Any?) {
    subscribe(function, onFinishFunction, "Response Lines Subscriber") { scope, callback, callbackOnFinish, coroutineName ->
      scope.async(coroutineName) {
        try {
          content.transformToLines().collect { line ->
            ensureActive()
            callback.execute(line)
          }
        }
        finally {
          // Sits in finally, so the finish callback runs whether collection completes, throws or
          // is cancelled.
          callbackOnFinish?.execute()
        }
      }
    }
  }

  fun subscribeMessages(function: Any?, onFinishFunction: Any?) {
    subscribe(function, onFinishFunction, "Response Messages Subscriber") { scope, callback, callbackOnFinish, coroutineName ->
      scope.async(coroutineName) {
        try {
          content.collect { message ->
            ensureActive()
            callback.execute(message, clientMessagesStream)
          }
        }
        finally {
          callbackOnFinish?.execute()
        }
      }
    }
  }

  private fun subscribe(
    rawFunction: Any?,
    rawOnFinishFunction: Any?,
    name: String,
    jobFactory: (scope: CoroutineScope, function: Value, onFinishFunction: Value?, coroutineName: CoroutineName) -> Deferred<*>,
  ) {
    // A null or non-executable callback returns early and adds no job.
    val function = Value.asValue(rawFunction)?.takeIf { it.canExecute() } ?: return
    val onFinish = Value.asValue(rawOnFinishFunction).takeIf { it.canExecute() }
    // The counter keeps names distinct, so two subscriptions with the same function get ids such
    // as 1 and 2.
    val coroutineName = CoroutineName("$name ${UNIQUE_ID.incrementAndGet()}: $function")
    jobs.add(jobFactory(coroutineScope, function, onFinish, coroutineName))
  }

  suspend fun waitForSubscribers() {
    for (job in jobs) {
      try {
        // A failed subscriber rethrows here and ends the loop before later jobs are awaited.
        job.await()
      }
      catch (_: CancellationException) {
        // a cancelled subscriber is not an error
      }
    }
  }

  suspend fun cancelAll() {
    for (job: Deferred<*> in jobs) {
      // Joining waits until each job's finally block, and with it the finish callback, has run.
      job.cancelAndJoin()
    }
  }

  private class StopCollectingException : RuntimeException()

  companion object {
    /**
     * Shared by every holder, so ids keep rising across instances.
     */
    private val UNIQUE_ID = AtomicLong(0)
  }

}
