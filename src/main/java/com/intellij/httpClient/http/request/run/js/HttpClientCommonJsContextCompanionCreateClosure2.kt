package com.intellij.httpClient.http.request.run.js

import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope

/**
 * Creates the [HttpClientCommonJsContext] for the context produced by [factory], bound to [executor].
 */
internal class HttpClientCommonJsContextCompanionCreateClosure2<T : Any>(
  private val factory: () -> T,
  private val executor: ThreadPoolExecutor,
) : suspend (CoroutineScope) -> HttpClientCommonJsContext<T> {
  override suspend fun invoke(scope: CoroutineScope): HttpClientCommonJsContext<T> {
    // The scope is not used; factory runs on each call, so every invocation builds a fresh context
    // paired with the same executor.
    return HttpClientCommonJsContext(factory(), executor)
  }
}
