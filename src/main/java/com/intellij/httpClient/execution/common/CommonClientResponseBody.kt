package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.impl.HttpClientBodyFileHint
import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A save of this body uses fileHint to pick the file name and type; it is null when nothing is
 * known.
 */
sealed class CommonClientResponseBody(val fileHint: HttpClientBodyFileHint?) {
  /** Closes the connection the body still reads from; null when the body is read whole. */
  open val connectionDisposable: Disposable? get() = null

  /**
   * No content, e.g. for a response built without a status.
   */
  class Empty(fileHint: HttpClientBodyFileHint? = null) : CommonClientResponseBody(fileHint)

  /** A body read whole as text. */
  class Text(val content: String, fileHint: HttpClientBodyFileHint? = null) : CommonClientResponseBody(fileHint)

  /** A text body delivered in pieces while it arrives, ended by a [Message.ConnectionClosed]. */
  class TextStream(
    val content: Flow<Message>,
    fileHint: HttpClientBodyFileHint? = null,
    val clientMessagesStream: ClientMessagesStream? = null,
    override val connectionDisposable: Disposable? = null,
  ) : CommonClientResponseBody(fileHint) {
    /** Where the client's messages of a bidirectional stream go: a script's replies and the user's input. */
    class ClientMessagesStream(val stream: MutableSharedFlow<ClientMessage>, val presentableName: String = "") {
      /** [text] to send; [isSent] when the handler has sent it already (the request file's messages); [replyTo] is the server message it answers, if any. */
      class ClientMessage(val text: String, val isSent: Boolean = false, val replyTo: Message.Content? = null)
    }

    /**
     * Content messages arrive until a ConnectionClosed ends the stream.
     */
    sealed interface Message {
      sealed class Content(val value: String) : Message {
        /** A whole message. */
        class Complete(value: String) : Content(value)

        /** A piece of the text as it came from the connection. */
        class Chunk(value: String) : Content(value)
      }

      /**
       * End is a normal close; WithError carries the failure that closed the connection.
       */
      sealed interface ConnectionClosed : Message {
        object End : ConnectionClosed

        class WithError(val error: Throwable) : ConnectionClosed {
          /**
           * Wraps a bare message in an Exception, so error is never null even when the message is.
           */
          constructor(message: String?) : this(Exception(message))
        }
      }
    }
  }

  /**
   * A body saved as it downloads; [declaredSize] is the Content-Length, if the server sent one.
   */
  class Binary(private val contentDescriptor: ContentDescriptor, val declaredSize: Long?, fileHint: HttpClientBodyFileHint? = null)
    : CommonClientResponseBody(fileHint) {

    fun getContentDescriptor(): ContentDescriptor = contentDescriptor

    /** The downloaded body: its size in bytes and the time the download took, in milliseconds. */
    interface Content {
      val size: Int
      val downloadingTime: Long

      /** Moves the downloaded body to [virtualFile]. */
      suspend fun writeToFile(virtualFile: VirtualFile)

      /** The file that holds the downloaded body. */
      fun getFileWithContent(): VirtualFile
    }

    /** The content, complete once the download ends, and the bytes received so far. */
    data class ContentDescriptor(val content: Deferred<Content>, val bytesReceived: StateFlow<DownloadingStatus>)

    /**
     * value is the number of bytes written so far; Final holds the total once writing has ended.
     */
    sealed class DownloadingStatus(val value: Long) {
      class InProgress(value: Long) : DownloadingStatus(value)

      class Final(value: Long) : DownloadingStatus(value)
    }
  }
}
