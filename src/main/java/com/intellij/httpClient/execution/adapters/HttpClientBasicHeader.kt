/*
 * Holds one header name and value; create is a static factory callable from Java.
 */
package com.intellij.httpClient.execution.adapters

/**
 * One response header as received.
 */
data class HttpClientBasicHeader(val name: String, val value: String) {
  companion object {
    @JvmStatic
    fun create(name: String, value: String): HttpClientBasicHeader = HttpClientBasicHeader(name, value)
  }
}
