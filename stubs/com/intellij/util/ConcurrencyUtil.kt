// Stand-in for the host IDE's concurrency utilities: only the members this code calls.
package com.intellij.util

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ConcurrencyUtil {
  /** One daemon thread named [name] that runs the tasks in order. */
  @JvmStatic
  fun newSingleThreadExecutor(name: String): ThreadPoolExecutor =
    ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue()) { Thread(it, name).apply { isDaemon = true } }
}
