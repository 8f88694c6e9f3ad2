// Stand-in for the host IDE's editor mouse listeners: only the members this code calls.
package com.intellij.openapi.editor.event

interface EditorMouseListener {
  fun mouseReleased(event: EditorMouseEvent) {}
}

interface EditorMouseMotionListener {
  fun mouseMoved(event: EditorMouseEvent) {}
}
