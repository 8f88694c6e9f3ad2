// Stand-in for the host IDE's message bundles: only the members this code calls. Reads <name>.properties from the
// class path and formats with java.text.MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

abstract class DynamicBundle(private val pathToBundle: String) {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle) }

  fun getMessage(key: String, vararg params: Any?): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat.format(text, *params)
  }

  fun messageOrNull(key: String, vararg params: Any?): String? = if (bundle.containsKey(key)) getMessage(key, *params) else null

  fun getLazyMessage(key: String, vararg params: Any?): Supplier<String> = Supplier { getMessage(key, *params) }
}
