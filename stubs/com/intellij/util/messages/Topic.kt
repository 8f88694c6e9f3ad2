// Stand-in for the host IDE's message bus topics: only the members this code calls.
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  override fun toString(): String = displayName
}
