// Stand-in for the host IDE's coroutine cancellation check: only the members this code calls.
package com.intellij.openapi.progress

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Throws if the calling coroutine is cancelled. */
suspend fun checkCanceled() = currentCoroutineContext().ensureActive()
