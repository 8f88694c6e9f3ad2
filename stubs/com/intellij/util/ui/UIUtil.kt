// Stand-in for the host IDE's UI utilities: only the members this code calls.
package com.intellij.util.ui

import java.awt.Color

object UIUtil {
  @JvmStatic
  fun getListBackground(): Color = Color.WHITE
}
