package com.intellij.httpClient.http.request.notification

import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope

// Detaches the current file under the lock and deletes it outside of it
internal class HttpClientWhatsNewContentServiceClosure1x1(
  private val service: HttpClientWhatsNewContentService,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Taking and clearing the field in one locked step means two runs never both get the same
    // file.
    val prevFile = service.lock.withLock {
      service.file.also { service.file = null }
    }

    if (prevFile != null) {
      // Deletion runs outside the lock so file work does not hold it.
      service.deleteFile(prevFile)
    }
  }
}
