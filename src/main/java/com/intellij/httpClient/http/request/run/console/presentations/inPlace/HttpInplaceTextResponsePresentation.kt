/*
 * Prints a response body into the console after its header, and picks the way by the body's kind.
 * Text is formatted unless plain text is chosen. A stream is printed message by message until its
 * connection closes. A binary body is awaited and reported by its size, and an empty one prints
 * nothing. The other overrides tie copying and reformatting to text bodies, and the bottom input
 * panel to streams that carry a client messages stream.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.getFormattedFile
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInput
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseConsoleBottomComponent
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.IdentityHashMap

/**
 * A response whose body is printed in the console, below its header: text as it is (formatted as the chosen file
 * type), a stream line by line as it arrives, a downloaded body by its size.
 */
class HttpInplaceTextResponsePresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpInplaceResponseWithEmbedContentPresentation(response, request, withCookieJar) {
  /**
   * Only a text body has content that can be shown again as another file type; streams and binary
   * bodies keep one form.
   */
  override fun canBeReformatted() = body is CommonClientResponseBody.Text

  override fun getStringToCopy(project: Project, fileType: FileType): String? = (body as? CommonClientResponseBody.Text)?.content

  /**
   * No panel unless the stream exposes a client messages stream for the input to feed.
   */
  override fun provideResponseViewBottomComponent(project: Project): HttpResponseConsoleBottomComponent? =
    (body as? CommonClientResponseBody.TextStream)?.clientMessagesStream?.let { HttpClientBidiClientMessagesInput(project, it) }

  override suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType) {
    when (val body = body) {
      is CommonClientResponseBody.Text -> {
        // Plain text skips the formatter and is printed exactly as received.
        val text = if (fileType == PlainTextFileType.INSTANCE) body.content
        else getFormattedFile(project, fileType, body.content).text
        printer.print("\n" + text + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is CommonClientResponseBody.TextStream -> coroutineScope {
        printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
        // The client's messages of a bidirectional stream show among the server's in the order they were sent: one that
        // answers a server message shows right after it.
        val printed = Collections.newSetFromMap(IdentityHashMap<CommonClientResponseBody.TextStream.Message, Boolean>())
        val pending = ArrayDeque<CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage>()
        // The client collector and the server loop both call this, so the queue and the printed
        // set are only touched under the lock on printed.
        fun printClientMessages() = synchronized(printed) {
          // Stops at the first queued message whose replyTo is not yet printed, so later ones wait
          // behind it even when ready. With [reply to X, unrelated] queued and X unprinted,
          // nothing prints until X does. The set checks identity, so only that very message object
          // counts, not an equal one.
          while (pending.isNotEmpty() && pending.first().replyTo.let { it == null || it in printed }) {
            printer.print("=> ${pending.removeFirst().text}\n", ConsoleViewContentType.USER_INPUT)
          }
        }
        // UNDISPATCHED runs the collector at once up to its first suspension, so it is collecting
        // before the server messages are read.
        val clientMessages = body.clientMessagesStream?.let { stream ->
          launch(start = CoroutineStart.UNDISPATCHED) {
            stream.stream.collect { message ->
              synchronized(printed) { pending += message }
              // A message with no replyTo, or whose target is already printed, goes out right
              // away.
              printClientMessages()
            }
          }
        }
        // A shared stream does not complete: it ends with its connection.
        body.content.transformWhile { emit(it); it !is CommonClientResponseBody.TextStream.Message.ConnectionClosed }.collect { message ->
          printClientMessages()
          when (message) {
            is CommonClientResponseBody.TextStream.Message.Content.Complete -> printer.print(message.value + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
            is CommonClientResponseBody.TextStream.Message.Content -> printer.print(message.value, ConsoleViewContentType.NORMAL_OUTPUT)
            is CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError ->
              printer.print("\n" + (message.error.localizedMessage ?: message.error.toString()), ConsoleViewContentType.ERROR_OUTPUT)
            CommonClientResponseBody.TextStream.Message.ConnectionClosed.End -> Unit
          }
          // Marked only after its own text is out, so a reply to it can never print before it.
          synchronized(printed) { printed += message }
          // Replies that were waiting on this message print right after it, before the next server
          // message.
          printClientMessages()
        }
        // The client stream may never end, and coroutineScope would wait for this child forever
        // without the cancel.
        clientMessages?.cancel()
        printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
      }
      is CommonClientResponseBody.Binary -> {
        // Suspends until awaitForContent returns the content; only its byte count is shown, never
        // the bytes.
        val content = awaitForContent(body, printer, response::executionTime)
        printer.print("\n<${content.size} bytes>\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
      is CommonClientResponseBody.Empty -> Unit
    }
  }
}
