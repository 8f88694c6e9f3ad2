// Stand-in for the host IDE's common messages: only the members this code calls.
package com.intellij

object CommonBundle {
  private val messages = mapOf("title.console" to "Console")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = messages[key] ?: key
}
