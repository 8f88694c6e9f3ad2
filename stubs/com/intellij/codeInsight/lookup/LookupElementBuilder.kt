// Stand-in for the host IDE's lookup item builder: only the members this code calls.
package com.intellij.codeInsight.lookup

import javax.swing.Icon

class LookupElementBuilder private constructor(override val lookupString: String, val icon: Icon?) : LookupElement() {
  fun withIcon(icon: Icon?): LookupElementBuilder = LookupElementBuilder(lookupString, icon)

  companion object {
    @JvmStatic
    fun create(lookupString: String): LookupElementBuilder = LookupElementBuilder(lookupString, null)
  }
}
