// Stand-in for the host IDE's switch of its new UI: only the members this code calls. The new UI is on.
package com.intellij.ui

object ExperimentalUI {
  @JvmStatic
  fun isNewUI(): Boolean = true
}
