/*
 * Lets Rhino JavaScript handlers subscribe to a streamed text response body, with each
 * subscription running as a deferred coroutine in the given scope. subscribeLines and
 * subscribeMessages pass the raw JS callbacks to subscribe, which checks them, names the coroutine
 * and records it in jobs. waitForSubscribers and cancelAll later walk that list. A JS unsubscribe
 * function throws a marker exception, which the line subscriber turns into cancellation of its own
 * coroutine. SendOutputFunction lets scripts emit client messages tied to a received message.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.run.transformToLines
import com.intellij.util.ArrayUtil
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlin.jvm.JvmStatic
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.FunctionObject
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.WrappedException

class HttpClientRhinoSubscribersHolder(
    internal val content: Flow<CommonClientResponseBody.TextStream.Message>,
    private val coroutineScope: CoroutineScope,
    internal val clientMessagesStream: CommonClientResponseBody.TextStream.ClientMessagesStream?,
) {
  /**
   * Every created subscription job, in creation order; waitForSubscribers and cancelAll walk it in
   * that order.
   */
  private val jobs = mutableListOf<Deferred<*>>()

  fun subscribeLines(context: Context, scope: Scriptable, rawFunction: Any?, rawOnFinishFunction: Any?) = subscribe(context, rawFunction, rawOnFinishFunction, "Response Lines Subscriber") { subscribeCoroutineScope, function, onFinishFunction, coroutineName ->
    subscribeCoroutineScope.async(coroutineName) {
      val unsubscribe = createUnsubscribe(scope)
      try {
        content.transformToLines().collect { line ->
          try {
            // Each line's text is passed together with unsubscribe, so the handler can stop the
            // stream from inside its own call.
            function.call(context, scope, scope, arrayOf(line.value, unsubscribe))
          }
          catch (e: Throwable) {
            // The marker thrown by unsubscribe reaches here wrapped in WrappedException and only
            // cancels this coroutine; any other error is rethrown and fails the job.
            if (e is WrappedException && e.cause is SubscribeDisposer.Exception) {
              cancel()
            }
            else {
              throw e
            }
          }
          // A partial line is still delivered, then ends the subscription.
          if (line.partial) {
            cancel()
          }
        }
      }
      finally {
        // Runs with no arguments whether collection completes, fails or is cancelled.
        onFinishFunction?.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
      }
    }
  }

  fun subscribeMessages(context: Context, scope: Scriptable, rawFunction: Any?, rawOnFinishFunction: Any?) = subscribe(context, rawFunction, rawOnFinishFunction, "Response Messages Subscriber") { subscribeCoroutineScope, function, onFinishFunction, coroutineName ->
    subscribeCoroutineScope.async(coroutineName, block = HttpClientRhinoSubscribersHolderSubscribeMessagesClosure1x1(this@HttpClientRhinoSubscribersHolder, scope, onFinishFunction, context, function))
  }

  private fun subscribe(
    context: Context,
    rawFunction: Any?,
    rawOnFinishFunction: Any?,
    name: String,
    jobFactory: (subscribeCoroutineScope: CoroutineScope, function: Function, onFinishFunction: Function?, coroutineName: CoroutineName) -> Deferred<*>
  ) {
    // A handler that is not a JS function silently creates no subscription.
    val function = rawFunction as? Function ?: return
    // The finish callback is optional; a value that is neither a function nor equal to the string
    // "undefined" drops the whole subscription.
    val onFinishFunction = when {
      rawOnFinishFunction is Function -> rawOnFinishFunction
      rawOnFinishFunction.isUndefined() -> null
      else -> return
    }

    val id = UNIQUE_ID.incrementAndGet()
    val functionExpressionCompiled = context.decompileFunction(function, 0)

    // Runs of whitespace collapse to one space, e.g. id 3 with source "function (l) {\n
    // print(l);\n}" gives "Response Lines Subscriber 3: function (l) { print(l); }".
    val coroutineName = CoroutineName(name + " " + id + ": " + functionExpressionCompiled.replace(Regex("\\s+"), " "))
    val job = jobFactory(coroutineScope, function, onFinishFunction, coroutineName)
    jobs.add(job)
  }

  internal fun createUnsubscribe(scope: Scriptable): FunctionObject {
    // Binds the static SubscribeDisposer.run, so calling unsubscribe from JS always throws the
    // marker.
    return FunctionObject("unsubscribe", SubscribeDisposer::class.java.getMethod("run"), scope)
  }

  // The JS "unsubscribe" callback throws this marker exception to stop the subscription
  internal object SubscribeDisposer {
    object Exception : RuntimeException()

    @JvmStatic
    fun run() {
      throw Exception
    }
  }

  /**
   * Awaits jobs one by one; cancelled jobs are skipped, but any other failure rethrows from await
   * and stops waiting on the rest.
   */
  suspend fun waitForSubscribers() {
    for (job in jobs) {
      try {
        job.await()
      }
      catch (_: CancellationException) {
      }
    }
  }

  /**
   * Cancels each job and waits for it to finish before moving to the next.
   */
  suspend fun cancelAll() {
    for (job in jobs) {
      job.cancelAndJoin()
    }
  }

  inner class SendOutputFunction(
    private val clientMessagesStream: CommonClientResponseBody.TextStream.ClientMessagesStream,
    private val message: CommonClientResponseBody.TextStream.Message.Content) : BaseFunction() {
    override fun call(
      cx: Context?,
      scope: Scriptable?,
      thisObj: Scriptable?,
      args: Array<out Any?>?
    ): Any {
      // Only the first argument is used, converted with JS string rules; with no arguments nothing
      // is emitted.
      args?.firstOrNull()?.let {
        Context.toString(it)
      }?.let { string ->
        clientMessagesStream.stream.tryEmit(CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage(string, false, message))
      }
      return Undefined.instance
    }
  }

  companion object {
    /**
     * Shared by all holders, so each subscription in the process gets a distinct number in its
     * coroutine name.
     */
    private val UNIQUE_ID: AtomicLong = AtomicLong()

    private fun Any?.isUndefined() = "undefined" == this
  }
}
