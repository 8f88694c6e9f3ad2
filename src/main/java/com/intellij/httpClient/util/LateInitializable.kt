package com.intellij.httpClient.util

/**
 * Something whose setup is finished later than its creation, right before it is first used.
 */
interface LateInitializable {
  /**
   * Called before first use. Members set up here must not be read earlier.
   */
  fun lateInitialize()
}
