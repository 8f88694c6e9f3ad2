// Stand-in for the host IDE's language bundle: only the members this code calls.
package com.intellij.lang

object LangBundle {
  private val messages = mapOf("button.open.in.editor" to "Open in Editor")

  @JvmStatic
  fun message(key: String): String = messages[key] ?: key
}
