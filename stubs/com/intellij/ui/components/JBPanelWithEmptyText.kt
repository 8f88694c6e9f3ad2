// Stand-in for the host IDE's panel that shows a text while it is empty: only the members this code calls.
package com.intellij.ui.components

import java.awt.LayoutManager
import javax.swing.JPanel

open class JBPanelWithEmptyText(layout: LayoutManager) : JPanel(layout) {
  var emptyText: String = ""
    private set

  fun withEmptyText(text: String): JBPanelWithEmptyText = apply { emptyText = text }
}
