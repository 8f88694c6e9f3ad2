// Stand-in for the host IDE's color scheme listener: only the members this code calls.
package com.intellij.openapi.editor.colors

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}
