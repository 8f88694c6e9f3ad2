// Stand-in for the host IDE's editor colours: only the members this code calls.
package com.intellij.openapi.editor.colors

import java.awt.Color

class ColorKey(name: String, val defaultColor: Color?)

object EditorColors {
  @JvmField
  val CARET_ROW_COLOR: ColorKey = ColorKey("CARET_ROW_COLOR", Color(0xFF, 0xFF, 0xD7))

  @JvmField
  val SEARCH_RESULT_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("SEARCH_RESULT_ATTRIBUTES")

  @JvmField
  val WRITE_SEARCH_RESULT_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("WRITE_SEARCH_RESULT_ATTRIBUTES")

  @JvmField
  val LIVE_TEMPLATE_ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("LIVE_TEMPLATE_ATTRIBUTES")
}

/** The default scheme: every key has its default colour. */
class EditorColorsScheme {
  fun getColor(key: ColorKey): Color? = key.defaultColor

  /**
   * Always white here, where the platform takes the background from the current scheme.
   */
  val defaultBackground: Color get() = Color.WHITE
}
