package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.RestClientRequest
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the redirects of one execution. One checker per execution, kept in the reactor context under [Key].
 */
internal class RedirectionChecker private constructor(private val maxRedirects: Int) {
  /**
   * Counts every call, including refused ones, so the count can pass maxRedirects.
   */
  private val redirects = AtomicInteger()

  /** Whether one more redirect may be followed; each positive answer uses one up. */
  fun redirectAvailable(): Boolean = redirects.incrementAndGet() <= maxRedirects

  /**
   * The companion is also the reactor context key for the checker.
   */
  companion object Key {
    /**
     * With 50, the first 50 redirects are followed and the 51st is refused.
     */
    private const val MAX_REDIRECTS = 50

    /** The methods whose requests are redirected; a POST is redirected as a GET. */
    val laxRedirectionMethods: Set<String> = setOf("GET", "POST", "HEAD", "DELETE")

    /**
     * Only these statuses count as redirects.
     */
    val redirectionStatuses: Set<Int> = setOf(301, 302, 303, 307, 308)

    /**
     * A limit of 0 refuses every redirect: following is off in the config, or the method is not in
     * laxRedirectionMethods, e.g. PUT.
     */
    fun fromRequestAndConfig(request: RestClientRequest, config: HttpRequestConfig): RedirectionChecker =
      RedirectionChecker(if (config.isFollowRedirects && request.httpMethod in laxRedirectionMethods) MAX_REDIRECTS else 0)
  }
}
