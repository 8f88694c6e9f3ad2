// Stand-in for the host IDE's UI message bundle: only the members this code calls.
package com.intellij.ui

import java.text.MessageFormat

object UIBundle {
  private val messages = mapOf("create.new.file.could.not.create.file.error.message" to "Could not create file ''{0}''")

  @JvmStatic
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(messages.getValue(key), *params)
}
