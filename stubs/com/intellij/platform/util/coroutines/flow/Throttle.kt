// Stand-in for the host IDE's flow helpers: only the members this code calls.
package com.intellij.platform.util.coroutines.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.delay

/** Values of this flow at most once per [timeMs]; the latest value wins. */
fun <T> Flow<T>.throttle(timeMs: Long): Flow<T> = conflate().onEach { delay(timeMs) }
