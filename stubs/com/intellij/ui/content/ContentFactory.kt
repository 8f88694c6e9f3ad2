// Stand-in for the host IDE's tab factory: only the members this code calls. Nothing is drawn, so a tab keeps
// neither its component nor its title.
package com.intellij.ui.content

import javax.swing.JComponent

class ContentFactory {
  fun createContent(component: JComponent?, displayName: String?, isLockable: Boolean): Content = Content()

  companion object {
    private val instance = ContentFactory()

    @JvmStatic
    fun getInstance(): ContentFactory = instance
  }
}
