// Stand-in for the host IDE's horizontal layout: only the members this code calls. Components are laid out left to
// right.
package com.intellij.ui.components.panels

import java.awt.FlowLayout

class HorizontalLayout(gap: Int) : FlowLayout(FlowLayout.LEFT, gap, 0) {
  companion object {
    const val LEFT: String = "LEFT"
  }
}
