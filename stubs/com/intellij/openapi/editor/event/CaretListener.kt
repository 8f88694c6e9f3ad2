// Stand-in for the host IDE's caret listener: only the members this code calls.
package com.intellij.openapi.editor.event

interface CaretListener {
  fun caretPositionChanged(event: CaretEvent) {}
}
