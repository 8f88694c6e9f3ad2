// Stand-in for the host IDE's message kinds: only the members this code calls.
package com.intellij.openapi.ui

class MessageType private constructor(val name: String) {
  companion object {
    @JvmField val ERROR = MessageType("ERROR")
  }
}
