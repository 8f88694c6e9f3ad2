// Stand-in for the host IDE's tab list of a tool window: only the members this code calls.
package com.intellij.ui.content

import java.util.concurrent.CopyOnWriteArrayList

class ContentManager {
  private val contents = CopyOnWriteArrayList<Content>()
  @Volatile private var selected: Content? = null

  fun addContent(content: Content) {
    contents += content
  }

  fun setSelectedContent(content: Content) {
    selected = content
  }
}
