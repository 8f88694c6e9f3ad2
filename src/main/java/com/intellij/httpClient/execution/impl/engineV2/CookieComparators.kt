package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.RestClientRequest

/**
 * Cookies are the same cookie when name, domain (without a leading dot, ignoring case) and path are equal.
 */
object CookieIdentityComparator : Comparator<RestClientRequest.Biscuit> {
  /**
   * A null name or domain counts as empty and a null path as "/"; a domain ".Host" equals "host".
   */
  override fun compare(o1: RestClientRequest.Biscuit, o2: RestClientRequest.Biscuit): Int =
    compareValuesBy(o1, o2, { it.name ?: "" }, { it.domain?.removePrefix(".")?.lowercase() ?: "" }, { it.path ?: "/" })
}

/**
 * Identity, then value and expiry: equal only when nothing about the cookie changed.
 */
object CookieFullComparator : Comparator<RestClientRequest.Biscuit> {
  /**
   * Value and expiry are compared only when the identities are equal.
   */
  override fun compare(o1: RestClientRequest.Biscuit, o2: RestClientRequest.Biscuit): Int =
    CookieIdentityComparator.compare(o1, o2).takeIf { it != 0 } ?: compareValuesBy(o1, o2, { it.value ?: "" }, { it.date })
}
