// Stand-in for the host IDE's JSON message bundle: only the keys this code uses.
package com.intellij.json

import java.text.MessageFormat

object JsonBundle {
  private val messages = mapOf(
    "schema.validation.missing.required.property.or.properties" to "Missing required {0}",
    "schema.validation.property" to "property {0}",
    "schema.validation.properties" to "properties {0}",
  )

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(messages.getValue(key).replace("'", "''"), *params)
}
