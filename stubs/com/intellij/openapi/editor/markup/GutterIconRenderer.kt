// Stand-in for the host IDE's gutter icons: only the members this code calls.
package com.intellij.openapi.editor.markup

abstract class GutterIconRenderer {
  enum class Alignment { LEFT, RIGHT, CENTER }
}
