/*
 * Looks up localized texts of the REST client in the messages.RestClientBundle properties and
 * formats them with the given parameters.
 */
package com.intellij.httpClient.execution

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE = "messages.RestClientBundle"

object RestClientBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)

  /**
   * Defers the lookup until the supplier is read.
   */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> =
    getLazyMessage(key, *params)
}
