package com.intellij.httpClient.actions.copyPaste

/**
 * An environment with the number of the request's variables it defines; more matches sort first.
 */
internal data class MatchedEnvironment(val environment: Environment, val count: Int) : Comparable<MatchedEnvironment> {
  /**
   * The order is reversed: counts 5 and 3 sort as 5 then 3, and equal counts compare as 0.
   */
  override fun compareTo(other: MatchedEnvironment): Int = other.count.compareTo(count)
}
