// Stand-in for the host IDE's messages of the split mode: only the members this code calls.
package com.jetbrains.rd.platform.codeWithMe

object PlatformSplitBundle {
  private val messages = mapOf("debugger.evaluation.no.access" to "Evaluation is not allowed without write access")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = java.text.MessageFormat.format(messages[key] ?: key, *params)
}
