// Stand-in for the host IDE's lookup items: only the members this code calls.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.util.UserDataHolderBase

abstract class LookupElement : UserDataHolderBase() {
  abstract val lookupString: String

  override fun toString(): String = lookupString
}
