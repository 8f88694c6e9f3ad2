// Stand-in for the host IDE's dialog panel: only the members this code calls.
package com.intellij.openapi.ui

import java.awt.Dimension
import javax.swing.BoxLayout
import javax.swing.JPanel

class DialogPanel : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }

  fun withPreferredWidth(width: Int): DialogPanel = apply { preferredSize = Dimension(width, preferredSize.height) }

  fun withMinimumWidth(width: Int): DialogPanel = apply { minimumSize = Dimension(width, minimumSize.height) }
}
