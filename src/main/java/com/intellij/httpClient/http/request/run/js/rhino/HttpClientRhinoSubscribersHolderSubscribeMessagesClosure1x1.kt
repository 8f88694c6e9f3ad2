/*
 * Turns a script subscriber callback into a suspend block that runs in a given coroutine scope. It
 * collects the holder's message stream and calls the script function for each content message.
 * Each call gets the message value, an unsubscribe object and an output function, or undefined
 * when there is no client stream. A closed connection or the disposer exception cancels the scope.
 * The optional finish function runs after collection ends, whether it ends normally or by an
 * exception.
 */
package com.intellij.httpClient.http.request.run.js.rhino

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.WrappedException

internal class HttpClientRhinoSubscribersHolderSubscribeMessagesClosure1x1(
  private val holder: HttpClientRhinoSubscribersHolder,
  private val scriptScope: Scriptable,
  private val onFinishFunction: Function?,
  private val context: Context,
  private val function: Function,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val unsubscribe = holder.createUnsubscribe(scriptScope)

    try {
      holder.content.collect { message ->
        if (message is TextStream.Message.ConnectionClosed) {
          // Cancelling does not leave the loop here, but the Content check below drops this
          // message.
          scope.cancel()
        }

        // Only Content messages reach the script; every other message type is ignored.
        if (message !is TextStream.Message.Content) return@collect

        val output =
          if (holder.clientMessagesStream != null) {
            // The output function is bound both to the client stream and to this message.
            holder.SendOutputFunction(holder.clientMessagesStream, message)
          }
          else Undefined.instance

        try {
          function.call(context,
                        scriptScope,
                        scriptScope,
                        arrayOf(
                          message.value,
                          unsubscribe,
                          output))
        }
        catch (e: Throwable) {
          // the script asked to unsubscribe: stop listening instead of failing
          if (e is WrappedException && e.cause is HttpClientRhinoSubscribersHolder.SubscribeDisposer.Exception) {
            scope.cancel()
          }
          else {
            // Any other error leaves collection and goes to the outer catch, which runs the finish
            // function before rethrowing.
            throw e
          }
        }
      }
    }
    catch (e: Throwable) {
      // The finish function runs before the rethrow, so the script is notified on failure and
      // cancellation too.
      onFinishFunction?.call(context, scriptScope, scriptScope, ArrayUtil.EMPTY_OBJECT_ARRAY)
      throw e
    }

    onFinishFunction?.call(context, scriptScope, scriptScope, ArrayUtil.EMPTY_OBJECT_ARRAY)
  }
}
