package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.openapi.editor.markup.RangeHighlighter
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/** What the endpoints tab showed for one endpoint: the request text (as edited), its document stamp and the console. */
data class HttpClientTabState(val cachedRequestText: String?, val modificationStamp: Long, val isConsoleVisible: Boolean)

/** Whether the tab restores the cached state of the selected endpoint or generates its requests anew. */
sealed class HttpClientTabStateCachingStrategy {
  class ReuseCached(val tabState: HttpClientTabState) : HttpClientTabStateCachingStrategy()
  object GenerateNew : HttpClientTabStateCachingStrategy()
}

/** A change in the endpoints tab that its views follow. */
sealed class HttpClientTabUpdate {
  class ConsoleVisibilityChanged(val isConsoleVisible: Boolean) : HttpClientTabUpdate()
}

/** The identity of a generation request, the same for equal URLs, methods, schemes and authorities in any order. */
data class HttpRequestIdentity(val identityHash: String) {
  companion object {
    fun fromStringifiedIdentity(request: HttpRequestUrlsGenerationRequest): HttpRequestIdentity {
      // The identity parts are joined with newlines before hashing.
      val text = sequence(HttpRequestIdentityCompanionFromStringifiedIdentityClosure(request)).joinToString("\n")
      // Kotlin's toByteArray encodes as UTF-8, so the same text always gives the same hash on any
      // platform.
      val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
      // Each of the 32 digest bytes becomes two lowercase hex digits, so the hash has 64
      // characters. For example, byte -1 gives "ff" and byte 10 gives "0a".
      return HttpRequestIdentity(digest.joinToString("") { "%02x".format(it) })
    }
  }
}

/** A click on a highlighted part of the tab's editor, waiting for the mouse release to run its action. */
internal class RangeHighlighterEvent(val rangeHighlighter: RangeHighlighter, val action: SubstituteVariableAction)

/**
 * ConcurrentHashMap makes each compute atomic per key. It rejects null keys and values.
 */
fun createDefaultStateContainer(): ConcurrentMap<HttpRequestIdentity, HttpClientTabState> = ConcurrentHashMap()
