package com.intellij.httpClient.http.request.run.console

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Resumes the waiting for a downloaded body once its file is refreshed. */
internal class HttpSucceedResponsePresentationAwaitForContentClosure2x1x1(private val continuation: Continuation<Unit>) : Runnable {
  /**
   * Must run at most once: a continuation can be resumed only once.
   */
  override fun run() = continuation.resume(Unit)
}
