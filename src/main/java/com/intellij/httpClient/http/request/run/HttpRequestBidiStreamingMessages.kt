/*
 * Turns a request body of message parts into a stream of client messages that pauses at points
 * where a server reply is needed, filling in variables only when a part's text is read.
 * createFromBody builds RawMessagePart values from the body and gates them with LinearMessages;
 * createFromCustomIterable accepts any ClientMessagesIterable instead. startStreaming wraps each
 * raw part in a MessagePart. Callers must pass server replies to consumeServerMessage, or
 * iteration stays stuck at the next WaitForServer part.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestBody
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.containers.PeekableIteratorWrapper
import org.jetbrains.annotations.ApiStatus

/**
 * Bulk of messages to be sent from client to server combined with
 * conditions (synchronization points) to wait for server messages.
 *
 * Message parts could contain variables, so substitution is required,
 * especially for things like interactive dialog variables.
 *
 * @see HttpRequestBidiStreamingMessages.startStreaming
 */
@ApiStatus.Experimental
class HttpRequestBidiStreamingMessages private constructor(
  private val parts: ClientMessagesIterable,
  private val project: Project,
  private val substitutor: HttpRequestVariableSubstitutor,
) {
  /**
   * Create iterator over message parts and server-client synchronization points.
   */
  fun startStreaming(): ClientMessagesIterator<MessagePart> {
    return object : ClientMessagesIterator<MessagePart> {
      /**
       * Each startStreaming call asks the iterable for a new iterator, so each stream has its own
       * wait state.
       */
      private val iterator = parts.iterator()

      override fun consumeServerMessage(message: String?) {
        iterator.consumeServerMessage(message)
      }

      override fun hasNext(): Boolean {
        return iterator.hasNext()
      }

      override fun next(): MessagePart {
        return MessagePart(iterator.next())
      }
    }
  }

  inner class MessagePart(private val rawMessagePart: RawMessagePart) {
    val text: String
      get() {
        // The text is rebuilt on every access inside a read action; a non-null offset picks a
        // substitution key tied to that position in the file.
        return runReadAction {
          HttpRequestPsiConverter.fillVariables(
            rawMessagePart.sourceText, substitutor, project,
            rawMessagePart.offset?.let {
              HttpRequestVariableSubstitutionKey.insideElementWithOffsetKeyFactory(it)
            }
          )
        }
      }

  }

  interface ClientMessagesIterator<T> : Iterator<T> {
    /**
     * Consume server message to be matched against next wait pattern.
     * @param message server response or null on connection failure.
     */
    fun consumeServerMessage(message: String?)
  }

  interface ClientMessagesIterable : Iterable<RawMessagePart> {
    override fun iterator(): ClientMessagesIterator<RawMessagePart>
  }

  class RawMessagePart(
    val sourceText: String,
    val type: PartType,
    internal val offset: Int? = null,
  )

  enum class PartType {
    Immediate, WaitForServer
  }

  class LinearMessages(parts: Iterable<RawMessagePart>) : ClientMessagesIterator<RawMessagePart> {
    private val iterator = PeekableIteratorWrapper(parts.iterator())
    /**
     * Set by any consumeServerMessage call, even a null failure message, and cleared by next;
     * several replies before one next count as one.
     */
    private var hasServerMessage = false

    override fun consumeServerMessage(message: String?) {
      hasServerMessage = true
    }

    override fun hasNext(): Boolean {
      return when {
        !iterator.hasNext() -> false
        // For parts [A Immediate, B WaitForServer], next returns A, then hasNext is false until a
        // reply is consumed, after which next returns B.
        iterator.peek().type == PartType.WaitForServer && !hasServerMessage -> false
        else -> true
      }
    }

    override fun next(): RawMessagePart {
      // Throws IllegalArgumentException when no part is ready, including while waiting for the
      // server.
      require(hasNext())
      if (hasServerMessage) {
        // The flag is cleared whatever the type of the returned part, so a reply consumed before
        // an Immediate part does not unlock a later WaitForServer part.
        hasServerMessage = false
      }
      return iterator.next()
    }
  }

  companion object {
    /**
     * @return request messages if supported iterable implementation for given `body` or null if bidi-streaming is not supported.
     */
    fun createFromBody(body: HttpRequestBody?, substitutor: HttpRequestVariableSubstitutor): HttpRequestBidiStreamingMessages? {
      // Null means bidi streaming is not supported for this body.
      if (body !is HttpRequestMessagesGroup) {
        return null
      }
      else {
        // Only HttpMessageBody entries are kept; the offset is the file position where the content
        // starts, e.g. textOffset 100 plus range start 4 gives 104.
        val parts = body.requestMessageList
          .filterIsInstance<HttpMessageBody>()
          .map { bodyPart ->
            val sourceText = bodyPart.contentRange.substring(bodyPart.text)
            RawMessagePart(sourceText,
                           when {
                             // A part waits for the server when its separator carries a
                             // wait-server option.
                             bodyPart.requestMessageSeparator?.waitServerOption != null -> PartType.WaitForServer
                             else -> PartType.Immediate
                           },
                           bodyPart.textOffset + bodyPart.contentRange.startOffset
            )
          }

        val iterable = object : ClientMessagesIterable {
          override fun iterator(): ClientMessagesIterator<RawMessagePart> {
            // The parts list is built once, and every iterator call starts a new LinearMessages
            // over it from the first part.
            return LinearMessages(parts)
          }
        }

        return HttpRequestBidiStreamingMessages(iterable, body.project, substitutor)
      }
    }

    fun createFromCustomIterable(
      project: Project,
      substitutor: HttpRequestVariableSubstitutor,
      customIterable: ClientMessagesIterable,
    ): HttpRequestBidiStreamingMessages {
      return HttpRequestBidiStreamingMessages(customIterable, project, substitutor)
    }
  }
}
