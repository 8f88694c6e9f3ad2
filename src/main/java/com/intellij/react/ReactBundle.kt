/*
 * Supplies localized messages from the messages.ReactBundle resource bundle.
 */
package com.intellij.react

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.ReactBundle"

object ReactBundle : DynamicBundle(BUNDLE) {
  /**
   * JvmStatic lets Java call ReactBundle.message directly.
   */
  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String = getMessage(key, *params)
}
