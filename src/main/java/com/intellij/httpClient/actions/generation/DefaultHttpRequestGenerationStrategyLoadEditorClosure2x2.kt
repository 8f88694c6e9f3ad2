package com.intellij.httpClient.actions.generation

import com.intellij.util.messages.MessageBusConnection

/**
 * Cancellation handler which closes
 * the message bus [connection], so
 * no more events are delivered once
 * the waiting continuation is gone.
 */


internal class DefaultHttpRequestGenerationStrategyLoadEditorClosure2x2(private val connection: MessageBusConnection): (Throwable?) -> Unit {
  override fun invoke(it: Throwable?) {
    // Runs on any cancellation cause; the throwable is ignored because disconnecting is the only
    // cleanup needed.
    connection.disconnect()
  }
}
