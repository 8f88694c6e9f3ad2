// Stand-in for the host IDE's color scheme manager: only the members this code calls. The scheme never changes.
package com.intellij.openapi.editor.colors

import com.intellij.util.messages.Topic

object EditorColorsManager {
  @JvmField
  val TOPIC: Topic<EditorColorsListener> = Topic("EditorColorsListener", EditorColorsListener::class.java)
}
