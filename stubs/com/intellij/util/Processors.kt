// Stand-in for the host IDE's processor helpers: only the members this code calls.
package com.intellij.util

object Processors {
  /**
   * Never checks for cancellation, unlike the host's, which checks before each element.
   */
  @JvmStatic
  fun <T> cancelableCollectProcessor(collection: MutableCollection<T>): Processor<T> = Processor { collection.add(it); true }
}
