/*
 * Wraps a ProxyObject so that a member can be given an initializer that runs when the member is
 * read. putMember stores a placeholder value in the delegate. getMember then spots the
 * placeholder, runs the initializer and stores a non-null result in its place.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyObject

class LazyProxyObject(private val delegate: ProxyObject) : ProxyObject {

  private val initializers: MutableMap<String, () -> Value?> = mutableMapOf()

  override fun getMember(key: String?): Any? {
    val v = delegate.getMember(key)

    return if (v != VALUE_WITH_INITIALIZER.asHostObject()) {
      v
    } else {
      val initializer = initializers[key]
      val result = initializer?.invoke()
      // A null result is not stored, so the placeholder stays and the initializer runs again on
      // the next read.
      result?.also { delegate.putMember(key, result) }
    }
  }

  fun putMember(key: String, initializer: () -> Value?) {
    putMember(key, VALUE_WITH_INITIALIZER)
    initializers[key] = initializer
  }

  override fun getMemberKeys(): Any? = delegate.memberKeys

  override fun hasMember(key: String?): Boolean = delegate.hasMember(key)

  override fun putMember(key: String?, value: Value?) = delegate.putMember(key, value)

}
