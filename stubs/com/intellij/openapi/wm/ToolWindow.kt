// Stand-in for the host IDE's tool window: only the members this code calls. It holds its tabs; showing draws nothing.
package com.intellij.openapi.wm

import com.intellij.ui.content.ContentManager

class ToolWindow {
  val contentManager: ContentManager = ContentManager()

  fun show() {}
}
