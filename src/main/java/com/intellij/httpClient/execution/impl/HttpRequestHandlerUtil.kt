package com.intellij.httpClient.execution.impl

import com.google.common.net.InetAddresses
import com.intellij.httpClient.execution.adapters.HttpClientContentType
import com.intellij.httpClient.execution.adapters.HttpClientResponseAdapter
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.httpClientTasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.OutputStream
import java.nio.charset.Charset
import java.nio.file.Files
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

object HttpRequestHandlerUtil {
  private val TEXT_MIME_TYPES = setOf(
    "application/json", "application/xml", "application/javascript", "application/ecmascript", "application/x-javascript",
    "application/x-www-form-urlencoded", "application/graphql", "application/yaml", "application/x-yaml",
    "application/xhtml+xml", "application/problem+json", "application/hal+json", "application/ld+json",
  )
  /**
   * These types are shown as messages while they arrive, rather than read whole.
   */
  private val TEXT_STREAM_MIME_TYPES = setOf("text/event-stream", "application/x-ndjson", "application/stream+json", "application/jsonl")

  /** Text is read whole and shown as text: `text/...`, JSON, XML, scripts and other structured text. */
  @JvmStatic
  fun isTextContentType(contentType: HttpClientContentType): Boolean {
    val mimeType = contentType.mimeType
    // The suffix checks also catch vendor types, e.g. application/vnd.api+json.
    return mimeType.startsWith("text/") || mimeType in TEXT_MIME_TYPES || mimeType.endsWith("+json") || mimeType.endsWith("+xml")
  }

  /** application/json and the JSON kinds written as application/<name>+json. */
  @JvmStatic
  fun isJsonMimeType(mimeType: String?): Boolean =
    mimeType != null && (mimeType == "application/json" || mimeType.startsWith("application/") && mimeType.endsWith("+json"))

  /** Text that arrives as a stream of messages, e.g. server-sent events or newline-delimited JSON. */
  fun isTextStream(mimeType: String): Boolean = mimeType in TEXT_STREAM_MIME_TYPES

  /** The charset of a text body whose Content-Type names none. */
  @JvmStatic
  fun guessCharset(mimeType: String): Charset = Charsets.UTF_8

  /** A body that may never end, such as a `multipart/x-mixed-replace` camera feed. */
  @JvmStatic
  fun isPossiblyInfinite(response: HttpClientResponseAdapter, mimeType: String): Boolean =
    mimeType.startsWith("multipart/x-mixed-replace")

  /**
   * Accepts "localhost" or a literal loopback address, bracketed IPv6 included, e.g. [::1] or
   * 127.0.0.5. Other names are not resolved.
   */
  @JvmStatic
  fun isLocalhost(host: String): Boolean =
    host.equals("localhost", ignoreCase = true) ||
    host.removeSurrounding("[", "]").let { InetAddresses.isInetAddress(it) && InetAddresses.forString(it).isLoopbackAddress }

  /**
   * Starts saving a binary body to a temporary file: [reader] writes the body to the stream it gets and reports each
   * piece's size. The descriptor's content completes when the body has been read.
   */
  fun CoroutineScope.readBinaryBody(reader: suspend (OutputStream, (Int) -> Unit) -> Unit): CommonClientResponseBody.Binary.ContentDescriptor {
    // Starts at InProgress(0), so observers have a value before the first piece arrives.
    val bytesReceived = MutableStateFlow<CommonClientResponseBody.Binary.DownloadingStatus>(CommonClientResponseBody.Binary.DownloadingStatus.InProgress(0))
    // The writing runs inside the returned Deferred on the httpClientTasks dispatcher; this
    // function returns without waiting for it.
    val content = async(Dispatchers.httpClientTasks) {
      val start = System.currentTimeMillis()
      val file = Files.createTempFile("http-client-response", ".bin")
      // The temporary file is deleted when the JVM exits.
      file.toFile().deleteOnExit()
      var size = 0L
      Files.newOutputStream(file).use { stream ->
        reader(stream) {
          // Pieces of 100 and 50 bytes report InProgress(100), then InProgress(150).
          size += it
          bytesReceived.value = CommonClientResponseBody.Binary.DownloadingStatus.InProgress(size)
        }
      }
      // Final is set only after the stream is closed, so it holds the full size written.
      bytesReceived.value = CommonClientResponseBody.Binary.DownloadingStatus.Final(size)
      TempFileBinaryBodyContent(size.toInt(), LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)!!, System.currentTimeMillis() - start)
    }
    return CommonClientResponseBody.Binary.ContentDescriptor(content, bytesReceived)
  }
}
