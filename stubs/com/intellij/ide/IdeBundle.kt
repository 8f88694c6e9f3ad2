// Stand-in for the host IDE's own message bundle: only the texts this code asks for.
package com.intellij.ide

object IdeBundle {
  private val texts = mapOf("action.Anonymous.text.do.not.show.again" to "Don't show again")

  @JvmStatic
  fun message(key: String): String = texts[key] ?: key
}
